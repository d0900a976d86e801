/*
 * Builds named-parameter SQL against yunying.tx_course_group_kexiao that sums kexiao over a
 * start_time window, grouped either by org_id or by course_type_name. Each method always binds its
 * own IN list and the time bounds. It adds the other dimension's IN filter only when that
 * collection is non-null and non-empty. It then turns each grouped row into a TxCourseGroupKexiao
 * that carries only the total and the group key.
 */
package com.ixtavan.tianxiao.dal.course.dao.impl;

import com.ixtavan.tianxiao.dal.course.dao.TxCourseGroupKexiaoDao;
import com.ixtavan.tianxiao.dal.course.po.TxCourseGroupKexiao;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

@Repository
public class TxCourseGroupKexiaoDaoImpl extends JdbcTemplateDaoSupport<TxCourseGroupKexiao>
        implements TxCourseGroupKexiaoDao {

    @Override
    public List<TxCourseGroupKexiao> summaryKexiaoByOrgId(Collection<Long> orgIds, Collection<String> courseTypeNames,
            Date startTime, Date endTime) {
        StringBuilder sql = new StringBuilder();
        sql.append("select sum(kexiao) as kexiao,org_id from yunying.tx_course_group_kexiao where ");
        // BETWEEN includes both ends, so a row whose start_time equals endTime is counted; orgIds
        // is bound unconditionally and is expanded into one placeholder per element, so the caller
        // must supply it.
        sql.append(" start_time between :startTime and :endTime and org_id in (:orgIds)");
        Map<String, Object> param = new HashMap<>();
        param.put("orgIds", orgIds);
        param.put("startTime", startTime);
        param.put("endTime", endTime);
        // A null or empty courseTypeNames drops the type filter, so the sums then cover every
        // course type rather than none.
        if (courseTypeNames != null && courseTypeNames.size() > 0) {
            sql.append(" and course_type_name in (:courseTypeNames)");
            param.put("courseTypeNames", courseTypeNames);
        }
        // One row comes back per org that has at least one matching record; orgs with nothing in
        // the window are absent from the result rather than present with zero.
        sql.append(" group by org_id");
        final List<TxCourseGroupKexiao> ret = new ArrayList<>();
        // The mapper adds to ret as a side effect and returns null; the list that query itself
        // builds is ignored, and ret, in result-set order, is what the caller receives.
        this.getNamedJdbcTemplate().query(sql.toString(), param, new RowMapper<Object>() {
            @Override
            public Object mapRow(ResultSet resultSet, int i) throws SQLException {
                TxCourseGroupKexiao courseKexiao = new TxCourseGroupKexiao();
                courseKexiao.setOrgId(resultSet.getLong("org_id"));
                // JDBC getLong turns a NULL sum into 0.
                courseKexiao.setKexiao(resultSet.getLong("kexiao"));
                ret.add(courseKexiao);
                return null;
            }
        });
        return ret;
    }

    @Override
    public List<TxCourseGroupKexiao> summaryKexiaoByCourseType(Collection<String> courseTypeNames,
            Collection<Long> orgIds, Date startTime, Date endTime) {
        StringBuilder sb = new StringBuilder();
        sb.append("select sum(kexiao) as kexiao,course_type_name from yunying.tx_course_group_kexiao").append(" where ")
                .append(" start_time between :startTime and :endTime and course_type_name in (:courseTypeNames) ");
        Map<String, Object> param = new HashMap<>();
        // A null or empty orgIds leaves the per-type totals spanning every org.
        if (orgIds != null && orgIds.size() > 0) {
            sb.append(" and org_id in (:orgIds)");
            param.put("orgIds", orgIds);
        }
        // Totals merge across orgs, e.g. org 1 with 5 and org 2 with 3 for the same type give one
        // row with kexiao 8.
        sb.append(" group by course_type_name");
        param.put("courseTypeNames", courseTypeNames);
        param.put("startTime", startTime);
        param.put("endTime", endTime);
        final List<TxCourseGroupKexiao> records = new ArrayList<TxCourseGroupKexiao>();
        // Uses the same collect-into-list pattern as summaryKexiaoByOrgId, filling records instead
        // of relying on the query's returned list.
        this.getNamedJdbcTemplate().query(sb.toString(), param, new RowMapper<Object>() {
            @Override
            public Object mapRow(ResultSet resultSet, int i) throws SQLException {
                TxCourseGroupKexiao courseKexiao = new TxCourseGroupKexiao();
                courseKexiao.setKexiao(resultSet.getLong("kexiao"));
                courseKexiao.setCourseTypeName(resultSet.getString("course_type_name"));
                records.add(courseKexiao);
                return null;
            }
        });
        return records;
    }

}
