/*
 * Declares CommonDao queries for record keys scoped by org and template: a list filtered by a
 * disable flag, the highest sort and a count.
 */
package com.ixtavan.tianxiao.dal.roster.dao;

import com.ixtavan.tianxiao.dal.roster.po.TxCustomRecordKey;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.List;

public interface TxCustomRecordKeyDao extends CommonDao<TxCustomRecordKey> {

    public List<TxCustomRecordKey> getKeysByOrgId(Long orgId, Long templateId, Integer disable);

    public int getMaxSortByOrgId(Long orgId, Long templateId);

    int countByOrgId(Long orgId, Long templateId);
}
