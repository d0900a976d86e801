/*
 * Looks up a student's extension row by org and student id, returning the newest row when several
 * exist.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.WxStudentExtDao;
import com.ixtavan.tianxiao.dal.org.po.WxStudentExt;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import org.springframework.stereotype.Repository;

@Repository
public class WxStudentExtDaoImpl extends JdbcTemplateDaoSupport<WxStudentExt> implements WxStudentExtDao {

    public WxStudentExtDaoImpl() {
        super(WxStudentExt.class);
    }

    @Override
    public WxStudentExt getByStudentId(Long orgId, Long studentId) {
        // Either id being null returns null before any query runs.
        if (orgId == null || studentId == null) {
            return null;
        }
        SingleSqlBuilder<WxStudentExt> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("studentId", studentId);
        // Highest id first and a cap of one pick the latest row for a duplicated student.
        builder.desc("id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }
}
