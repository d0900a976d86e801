/*
 * Reads student profile rows by user id through the JdbcTemplateDaoSupport builder; any props
 * given are passed on to createSqlBuilder for each query.
 */
package com.ixtavan.tianxiao.dal.user.dao.impl;

import com.ixtavan.tianxiao.dal.user.dao.StudentDao;
import com.ixtavan.tianxiao.dal.user.po.Student;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Collection;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class StudentDaoImpl extends JdbcTemplateDaoSupport<Student> implements StudentDao {

    public StudentDaoImpl() {
        super(Student.class);
    }

    @Override
    public Student getByUserId(Long userId, String... props) {
        SingleSqlBuilder<Student> builder = createSqlBuilder(props);
        builder.eq("userId", userId);
        // Ascending id with one row at most means a user with several rows gets the lowest-id row.
        builder.asc("id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    @Override
    public List<Student> getByUserIds(Collection<Long> userIds, String... props) {
        SingleSqlBuilder<Student> builder = createSqlBuilder(props);
        // No order is added, so the rows come back in the order the database returns them.
        builder.in("userId", userIds);
        return queryList(builder);
    }
}
