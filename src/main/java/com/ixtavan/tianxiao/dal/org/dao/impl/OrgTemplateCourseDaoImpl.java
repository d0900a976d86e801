/*
 * Reads and deletes an org's template courses through the builder, always filtering on orgId; on
 * reads, type and status are optional filters.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgTemplateCourseDao;
import com.ixtavan.tianxiao.dal.org.po.OrgTemplateCourse;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class OrgTemplateCourseDaoImpl extends JdbcTemplateDaoSupport<OrgTemplateCourse>
        implements OrgTemplateCourseDao {

    public OrgTemplateCourseDaoImpl() {
        super(OrgTemplateCourse.class);
    }

    /**
     * A null type or status drops that condition; rows come back in ascending id.
     */
    @Override
    public List<OrgTemplateCourse> getByOrgIdAndType(Integer orgId, Integer type, Integer status) {
        SingleSqlBuilder<OrgTemplateCourse> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        if (type != null) {
            builder.eq("type", type);
        }
        if (status != null) {
            builder.eq("status", status);
        }
        builder.asc("id");
        return queryList(builder);
    }

    /**
     * orgId and type are both always added as conditions, so this removes every course of that
     * type for the org. The returned int is whatever delete reports.
     */
    @Override
    public int deleteByOrgIdAndType(Integer orgId, Integer type) {
        SingleSqlBuilder<OrgTemplateCourse> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("type", type);
        return delete(builder);
    }
}
