/*
 * Reads OrgCourseStudentOp rows through the inherited builder support, with one list query by org.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgCourseStudentOpDao;
import com.ixtavan.tianxiao.dal.org.po.OrgCourseStudentOp;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class OrgCourseStudentOpDaoImpl extends JdbcTemplateDaoSupport<OrgCourseStudentOp> implements
        OrgCourseStudentOpDao {

    public OrgCourseStudentOpDaoImpl() {
        super(OrgCourseStudentOp.class);
    }

    @Override
    public List<OrgCourseStudentOp> listByOrgId(Long orgId) {
        SingleSqlBuilder<OrgCourseStudentOp> builder = createSqlBuilder();
        // A null orgId adds no condition, so every row in the table comes back; either way rows
        // come back highest id first.
        if (orgId != null) {
            builder.eq("orgId", orgId);
        }
        builder.desc("id");
        return queryList(builder);
    }

}
