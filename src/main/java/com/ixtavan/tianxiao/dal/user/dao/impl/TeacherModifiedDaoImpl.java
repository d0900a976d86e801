/*
 * Looks up the edited teacher profile row of one user through the JdbcTemplateDaoSupport builder
 * bound to TeacherModified.
 */
package com.ixtavan.tianxiao.dal.user.dao.impl;

import com.ixtavan.tianxiao.dal.user.dao.TeacherModifiedDao;
import com.ixtavan.tianxiao.dal.user.po.TeacherModified;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import org.springframework.stereotype.Repository;

@Repository
public class TeacherModifiedDaoImpl extends JdbcTemplateDaoSupport<TeacherModified> implements TeacherModifiedDao {

    public TeacherModifiedDaoImpl() {
        super(TeacherModified.class);
    }

    @Override
    public TeacherModified getByUserId(Long userId, String... props) {
        SingleSqlBuilder<TeacherModified> builder = createSqlBuilder(props);
        builder.eq("userId", userId);
        // Ascending id with one row at most returns the lowest-id row when a user has several.
        builder.asc("id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }
}
