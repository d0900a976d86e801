/*
 * Declares CommonDao queries for record templates: by org with a disable filter, the org's highest
 * sort and count, and a lookup by template id alone.
 */
package com.ixtavan.tianxiao.dal.roster.dao;

import com.ixtavan.tianxiao.dal.roster.po.TxCustomRecordTemplate;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.List;

public interface TxCustomRecordTemplateDao extends CommonDao<TxCustomRecordTemplate> {

    public List<TxCustomRecordTemplate> getTemplatesByOrgId(Long orgId, Integer disable);

    public int getMaxSortByOrgId(Long orgId);

    int countByOrgId(Long orgId);

    public TxCustomRecordTemplate getByTemplateId(Long templateId);
}
