/*
 * Declares lookups of points accounts scoped by clientId: one account by doorgodUserId or by
 * student id, and a batch of accounts for a set of student ids.
 */
package com.ixtavan.tianxiao.dal.points.dal;

import com.ixtavan.tianxiao.dal.points.po.PointsStudentAccount;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.List;

public interface PointsStudentAccountDao extends CommonDao<PointsStudentAccount> {

    public PointsStudentAccount getStudentPointsAccount(long clientId, long doorgodUserId);

    public PointsStudentAccount getStudentPointsAccountByStudentId(long clientId, long studentId);

    public List<PointsStudentAccount> queryAccountsByParams(long clientId, Collection<Long> studentIds);
}
