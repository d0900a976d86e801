/*
 * Builds each query with the inherited SingleSqlBuilder and filters by clientId first in every
 * method, then narrows by user id, student id or a set of student ids.
 */
package com.ixtavan.tianxiao.dal.points.dal.impl;

import com.ixtavan.tianxiao.dal.points.dal.PointsStudentAccountDao;
import com.ixtavan.tianxiao.dal.points.po.PointsStudentAccount;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Collection;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PointsStudentAccountDaoImpl extends JdbcTemplateDaoSupport<PointsStudentAccount> implements
        PointsStudentAccountDao {

    /**
     * Matches on the doorgodUserId property and returns the single matching account through
     * uniqueResult.
     */
    @Override
    public PointsStudentAccount getStudentPointsAccount(long clientId, long doorgodUserId) {
        SingleSqlBuilder<PointsStudentAccount> builder = createSqlBuilder();
        builder.eq("clientId", clientId);
        builder.eq("doorgodUserId", doorgodUserId);
        return this.uniqueResult(builder);
    }

    @Override
    public PointsStudentAccount getStudentPointsAccountByStudentId(long clientId, long studentId) {
        SingleSqlBuilder<PointsStudentAccount> builder = createSqlBuilder();
        builder.eq("clientId", clientId);
        builder.eq("doorgodStudentId", studentId);
        return this.uniqueResult(builder);
    }

    /**
     * Selects accounts whose doorgodStudentId is in studentIds; unlike the two single lookups it
     * returns every matching row as a list, so a student without an account simply contributes no
     * element.
     */
    @Override
    public List<PointsStudentAccount> queryAccountsByParams(long clientId,
                                                            Collection<Long> studentIds) {
        SingleSqlBuilder<PointsStudentAccount> builder = createSqlBuilder();
        builder.eq("clientId", clientId);
        builder.in("doorgodStudentId", studentIds);
        return this.queryList(builder);
    }
}
