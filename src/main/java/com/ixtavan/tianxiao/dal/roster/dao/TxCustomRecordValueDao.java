/*
 * Declares one query beyond CommonDao: an org's record values for one comment id, restricted to a
 * collection of key ids.
 */
package com.ixtavan.tianxiao.dal.roster.dao;

import com.ixtavan.tianxiao.dal.roster.po.TxCustomRecordValue;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.List;

public interface TxCustomRecordValueDao extends CommonDao<TxCustomRecordValue> {

    public List<TxCustomRecordValue> listByOrgCommentKeyIds(Long orgId, Long commentId, Collection<Long> keyIds);
}
