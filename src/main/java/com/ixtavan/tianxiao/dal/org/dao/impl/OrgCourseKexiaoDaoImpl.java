package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgCourseKexiaoDao;
import com.ixtavan.tianxiao.dal.org.po.OrgCourseKexiao;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

/**
 * JDBC dao of the daily kexiao money per course (type 0) and per class (type 1). Sums use the course
 * rows only, so money is not counted twice.
 */
@Repository
public class OrgCourseKexiaoDaoImpl extends JdbcTemplateDaoSupport<OrgCourseKexiao> implements OrgCourseKexiaoDao {

    private static final int COURSE_TYPE = 0;

    public OrgCourseKexiaoDaoImpl() {
        super(OrgCourseKexiao.class);
    }

    /**
     * Kexiao money of the courses on the days in [start, end]; 0 for no courses.
     */
    @Override
    public long getIncome(Date start, Date end, List<Long> courseIds) {
        if (CollectionUtils.isEmpty(courseIds)) {
            return 0L;
        }
        return sumKexiao(start, end, null, courseIds);
    }

    /**
     * Kexiao money of the orgs (schools) on the days in [start, end]; 0 for no orgs.
     */
    @Override
    public long getSchoolIncome(Date start, Date end, List<Long> orgIds) {
        if (CollectionUtils.isEmpty(orgIds)) {
            return 0L;
        }
        return sumKexiao(start, end, orgIds, null);
    }

    /**
     * Kexiao money of the orgs' (schools') courses on the days in [start, end]; 0 for no orgs or no courses.
     */
    @Override
    public long getSchoolIncome(Date start, Date end, List<Long> orgIds, List<Long> courseIds) {
        if (CollectionUtils.isEmpty(orgIds) || CollectionUtils.isEmpty(courseIds)) {
            return 0L;
        }
        return sumKexiao(start, end, orgIds, courseIds);
    }

    /** Sum of the course rows' kexiao money in [start, end]; a null list filters nothing. */
    private long sumKexiao(Date start, Date end, List<Long> orgIds, List<Long> courseIds) {
        SingleSqlBuilder<OrgCourseKexiao> builder = createSqlBuilder();
        builder.sum("kexiao", "kexiao");
        builder.eq("type", COURSE_TYPE);
        if (orgIds != null) {
            builder.in("orgId", orgIds);
        }
        if (courseIds != null) {
            builder.in("courseId", courseIds);
        }
        builder.between("startTime", start, end);
        Long sum = queryForObject(builder, Long.class);
        return sum == null ? 0L : sum;
    }

    @Override
    public void deleteAll() {
        getNamedJdbcTemplate().update("delete from yunying.tx_org_course_kexiao", Collections.<String, Object>emptyMap());
    }

    @Override
    public void deleteByTime(Date start, Date end) {
        Map<String, Object> params = new HashMap<>();
        params.put("start", start);
        params.put("end", end);
        getNamedJdbcTemplate().update("delete from yunying.tx_org_course_kexiao where start_time between :start and :end",
                params);
    }

    /**
     * Kexiao money per org on the days in [startTime, endTime]; a null or empty courseTypes keeps all
     * course types.
     */
    @Override
    public List<OrgCourseKexiao> summaryKexiaoByOrgId(Collection<Long> orgIds, Collection<String> courseTypes,
            Date startTime, Date endTime) {
        if (CollectionUtils.isEmpty(orgIds)) {
            return new ArrayList<>();
        }
        StringBuilder sql = new StringBuilder("select org_id, sum(kexiao) as kexiao from yunying.tx_org_course_kexiao");
        sql.append(" where type = :type and start_time between :startTime and :endTime and org_id in (:orgIds)");
        Map<String, Object> params = new HashMap<>();
        params.put("type", COURSE_TYPE);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        params.put("orgIds", orgIds);
        if (CollectionUtils.isNotEmpty(courseTypes)) {
            sql.append(" and course_type_name in (:courseTypes)");
            params.put("courseTypes", courseTypes);
        }
        sql.append(" group by org_id");
        return getNamedJdbcTemplate().query(sql.toString(), params, new RowMapper<OrgCourseKexiao>() {
            @Override
            public OrgCourseKexiao mapRow(ResultSet rs, int rowNum) throws SQLException {
                OrgCourseKexiao kexiao = new OrgCourseKexiao();
                kexiao.setOrgId(rs.getLong("org_id"));
                kexiao.setKexiao(rs.getLong("kexiao"));
                return kexiao;
            }
        });
    }

    /**
     * Kexiao money per course type name on the days in [startTime, endTime].
     */
    @Override
    public List<OrgCourseKexiao> summaryKexiaoByCourseType(Collection<String> courseTypes, Date startTime,
            Date endTime) {
        if (CollectionUtils.isEmpty(courseTypes)) {
            return new ArrayList<>();
        }
        String sql = "select course_type_name, sum(kexiao) as kexiao from yunying.tx_org_course_kexiao"
                + " where type = :type and start_time between :startTime and :endTime"
                + " and course_type_name in (:courseTypes) group by course_type_name";
        Map<String, Object> params = new HashMap<>();
        params.put("type", COURSE_TYPE);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        params.put("courseTypes", courseTypes);
        return getNamedJdbcTemplate().query(sql, params, new RowMapper<OrgCourseKexiao>() {
            @Override
            public OrgCourseKexiao mapRow(ResultSet rs, int rowNum) throws SQLException {
                OrgCourseKexiao kexiao = new OrgCourseKexiao();
                kexiao.setCourseTypeName(rs.getString("course_type_name"));
                kexiao.setKexiao(rs.getLong("kexiao"));
                return kexiao;
            }
        });
    }
}
