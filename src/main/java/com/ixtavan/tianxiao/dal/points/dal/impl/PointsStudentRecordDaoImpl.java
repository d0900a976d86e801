/*
 * Reads points records in two styles: builder queries through SingleSqlBuilder for whole entities,
 * and hand-written SQL on the named-parameter JDBC template for per-id sums. Every method
 * restricts results to clientId. Each lookup exists twice, once keyed by doorgodUserId and once by
 * doorgodStudentId, and the pairs differ only in that column, so a change to one usually belongs
 * in its twin.
 */
package com.ixtavan.tianxiao.dal.points.dal.impl;

import com.ixtavan.tianxiao.dal.points.dal.PointsStudentRecordDao;
import com.ixtavan.tianxiao.dal.points.po.PointsStudentRecord;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.math.NumberUtils;
import org.springframework.jdbc.support.rowset.SqlRowSet;
import org.springframework.stereotype.Repository;

@Repository
public class PointsStudentRecordDaoImpl extends JdbcTemplateDaoSupport<PointsStudentRecord> implements
        PointsStudentRecordDao {

    /**
     * The null checks make doorgodUserId and pointsOpTypeId optional filters, so null for both
     * lists every record of the client; a null pageDto leaves paging off and returns the whole
     * filtered set, newest createTime first.
     */
    @Override
    public List<PointsStudentRecord> getStudentRecords(long clientId, Long doorgodUserId, Long pointsOpTypeId,
                                                       PageDto pageDto) {
        SingleSqlBuilder<PointsStudentRecord> builder = createSqlBuilder();
        builder.eq("clientId", clientId);
        if (doorgodUserId != null) {
            builder.eq("doorgodUserId", doorgodUserId);
        }
        if (pointsOpTypeId != null) {
            builder.eq("pointsOpTypeId", pointsOpTypeId);
        }
        if (pageDto != null) {
            builder.setPage(pageDto);
        }
        builder.desc("createTime");
        return this.queryList(builder);
    }

    /**
     * Same as getStudentRecords but filtered on doorgodStudentId; a null studentId drops that
     * filter.
     */
    @Override
    public List<PointsStudentRecord> getStudentRecordsByStudentId(long clientId, Long studentId, Long pointsOpTypeId,
                                                                  PageDto pageDto) {
        SingleSqlBuilder<PointsStudentRecord> builder = createSqlBuilder();
        builder.eq("clientId", clientId);
        if (studentId != null) {
            builder.eq("doorgodStudentId", studentId);
        }
        if (pointsOpTypeId != null) {
            builder.eq("pointsOpTypeId", pointsOpTypeId);
        }
        if (pageDto != null) {
            builder.setPage(pageDto);
        }
        builder.desc("createTime");
        return this.queryList(builder);
    }

    @Override
    public Map<Long, Integer> getStudentsTotalPoints(long clientId, Collection<Long> doorGodUserIds) {
        // Raw SQL names database columns, not the entity property names the builder uses; GROUP BY
        // yields one row per user id with its total in alias t.
        String sql = "select door_god_user_id, sum(points) as t from points_student_record where client_id=:clientId and door_god_user_id in (:doorgodUserIds) group by door_god_user_id";
        final Map<String, Object> params = Maps.newHashMap();
        params.put("clientId", clientId);
        // The named-parameter template expands the collection into one placeholder per element of
        // the IN list.
        params.put("doorgodUserIds", doorGodUserIds);
        SqlRowSet rs = this.getNamedJdbcTemplate().queryForRowSet(sql, params);
        // Ids without records produce no row and are missing from the map. Example: ids {5, 9}
        // where only 5 has records of 10 and -3 gives {5=7}.
        final Map<Long, Integer> cache = Maps.newHashMap();
        while (rs.next()) {
            cache.put(rs.getLong("door_god_user_id"), rs.getInt("t"));
        }
        return cache;
    }

    @Override
    public Map<Long, Integer> getStudentsTotalPointsByStudentIds(long clientId, Collection<Long> studentIds) {
        // Mirrors getStudentsTotalPoints with door_god_student_id as both filter and grouping key.
        String sql = "select door_god_student_id, sum(points) as t from points_student_record where client_id=:clientId and door_god_student_id in (:studentIds) group by door_god_student_id";
        final Map<String, Object> params = Maps.newHashMap();
        params.put("clientId", clientId);
        params.put("studentIds", studentIds);
        SqlRowSet rs = this.getNamedJdbcTemplate().queryForRowSet(sql, params);
        final Map<Long, Integer> cache = Maps.newHashMap();
        while (rs.next()) {
            cache.put(rs.getLong("door_god_student_id"), rs.getInt("t"));
        }
        return cache;
    }

    @Override
    public PointsStudentRecord getLastestPointsRecord(long clientId, long doorgodUserId) {
        SingleSqlBuilder<PointsStudentRecord> builder = createSqlBuilder();
        builder.eq("clientId", clientId);
        builder.eq("doorgodUserId", doorgodUserId);
        // Ordering by createTime descending and capping at one row makes uniqueResult see only the
        // newest record.
        builder.desc("createTime");
        builder.setMaxSize(NumberUtils.INTEGER_ONE);
        return uniqueResult(builder);
    }

    @Override
    public PointsStudentRecord getLastestPointsRecordByStudentId(long clientId, long studentId) {
        SingleSqlBuilder<PointsStudentRecord> builder = createSqlBuilder();
        builder.eq("clientId", clientId);
        builder.eq("doorgodStudentId", studentId);
        builder.desc("createTime");
        builder.setMaxSize(NumberUtils.INTEGER_ONE);
        return uniqueResult(builder);
    }

    @Override
    public List<PointsStudentRecord> getRecordByUniqRemark(long clientId, String uniqRemark) {
        SingleSqlBuilder<PointsStudentRecord> builder = createSqlBuilder();
        builder.eq("clientId", clientId);
        // The uniqRemark argument is compared against the serialNum column, not remark, and
        // several records may match.
        builder.eq("serialNum", uniqRemark);
        return queryList(builder);
    }
}
