/*
 * Declares queries over an org's custom fast comments: a list limited by number, the largest sort
 * value, a count, and a lookup by exact comment text.
 */
package com.ixtavan.tianxiao.dal.comment.dao;

import com.ixtavan.tianxiao.dal.comment.po.TxCustomFastComment;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.List;

public interface TxCustomFastCommentDao extends CommonDao<TxCustomFastComment>{
    List<TxCustomFastComment> getCommentsByOrgId(Long orgId, Integer number);

    int getMaxSortByOrgId(Long orgId);

    int countByOrgId(Long orgId);

    TxCustomFastComment getByOrgIdAndComment(Long orgId, String comment);
}
