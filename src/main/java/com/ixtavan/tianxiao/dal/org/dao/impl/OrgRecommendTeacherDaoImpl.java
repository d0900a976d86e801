/*
 * Performs one write: it sets update_time on an org's recommendation rows for one teacher, using a
 * named-parameter SQL update.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgRecommendTeacherDao;
import com.ixtavan.tianxiao.dal.org.po.OrgREcommendTeacher;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class OrgRecommendTeacherDaoImpl extends JdbcTemplateDaoSupport<OrgREcommendTeacher> implements OrgRecommendTeacherDao {

    public OrgRecommendTeacherDaoImpl() {
        super(OrgREcommendTeacher.class);
    }

    /**
     * Stamps the org's recommendation of this teacher with the current time.
     */
    @Override
    public void refreshOrgRecommendTeacher(Long orgId, Long teacherId) {
        // Each named parameter matches a map key below. Every row with that org and teacher is
        // stamped, and nothing changes when no row matches.
        String sql = "update yunying.org_recommend_teacher set update_time = :now where org_id = :orgId and teacher_id = :teacherId";
        Map<String, Object> params = new HashMap<>();
        // The timestamp comes from the application's clock, not the database's.
        params.put("now", new Date());
        params.put("orgId", orgId);
        params.put("teacherId", teacherId);
        getNamedJdbcTemplate().update(sql, params);
    }
}
