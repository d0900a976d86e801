/*
 * Reads the audience rows of micro-live lessons in yunying.tx_vzhibo_lesson_student. Lists go by
 * id: forward from a cursor in the order members were added, or backward for the latest; lookups
 * pair an open id with a lesson; counts and a status map serve callers that need aggregates.
 * getLessonStudentTotal joins the lesson table so each audience row counts for its lesson's org.
 */
package com.ixtavan.tianxiao.dal.vzhibo.dao.impl;

import com.ixtavan.tianxiao.dal.vzhibo.dao.TxVZhiBoLessonStudentDao;
import com.ixtavan.tianxiao.dal.vzhibo.po.TxVZhiBoLessonStudent;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.stereotype.Repository;

/**
 * JDBC dao of the audience (WeChat open ids) of micro-live lessons.
 */
@Repository
public class TxVZhiBoLessonStudentDaoImpl extends JdbcTemplateDaoSupport<TxVZhiBoLessonStudent>
        implements TxVZhiBoLessonStudentDao {

    public TxVZhiBoLessonStudentDaoImpl() {
        super(TxVZhiBoLessonStudent.class);
    }

    @Override
    public List<TxVZhiBoLessonStudent> getAllByLessonId(Integer lessonId) {
        SingleSqlBuilder<TxVZhiBoLessonStudent> builder = createSqlBuilder();
        // Every row of the lesson, without a page size, in ascending id.
        builder.eq("lessonId", lessonId);
        builder.asc("id");
        return queryList(builder);
    }

    @Override
    public TxVZhiBoLessonStudent getByOpenId(String openId, Integer lessonId) {
        SingleSqlBuilder<TxVZhiBoLessonStudent> builder = createSqlBuilder();
        builder.eq("openId", openId);
        builder.eq("lessonId", lessonId);
        // Caps the read at one row, so several rows for the same open id and lesson do not reach
        // uniqueResult together.
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    /**
     * The lesson's audience after the cursor id lastId (when positive), at most n of them, in the order
     * they came.
     */
    @Override
    public List<TxVZhiBoLessonStudent> getByLessonId(Integer lessonId, Integer lastId, Integer n) {
        SingleSqlBuilder<TxVZhiBoLessonStudent> builder = createSqlBuilder();
        builder.eq("lessonId", lessonId);
        // Ids ascend, so the next page passes the largest id of the page before: lastId 50 with n
        // 20 gives up to 20 rows with ids above 50; null or 0 starts at the first.
        if (lastId != null && lastId > 0) {
            builder.gt("id", lastId);
        }
        builder.asc("id");
        if (n != null) {
            builder.setMaxSize(n);
        }
        return queryList(builder);
    }

    /**
     * The last count members of the lesson's audience to come, latest first.
     */
    @Override
    public List<TxVZhiBoLessonStudent> listLatestByLessonId(Integer lessonId, Integer count) {
        SingleSqlBuilder<TxVZhiBoLessonStudent> builder = createSqlBuilder();
        builder.eq("lessonId", lessonId);
        builder.desc("id");
        // A null count returns the whole audience, newest first.
        if (count != null) {
            builder.setMaxSize(count);
        }
        return queryList(builder);
    }

    /**
     * Distinct open ids in the lesson's audience.
     */
    @Override
    public Integer queryStudentOpenIdCountByLessonId(Integer lessonId) {
        SingleSqlBuilder<TxVZhiBoLessonStudent> builder = createSqlBuilder();
        // Counts distinct openId values, so an open id with several rows counts once; total names
        // the result column read as Integer.
        builder.distinctCount("openId", "total");
        builder.eq("lessonId", lessonId);
        return queryForObject(builder, Integer.class);
    }

    /**
     * Status per open id in the lesson's audience.
     */
    @Override
    public Map<String, Integer> mapOpenIdStatus(Long lessonId, Collection<String> openIds) {
        Map<String, Integer> result = new HashMap<>();
        // An empty or null openIds returns the empty map without a query.
        if (CollectionUtils.isEmpty(openIds)) {
            return result;
        }
        SingleSqlBuilder<TxVZhiBoLessonStudent> builder = createSqlBuilder("openId", "status");
        builder.eq("lessonId", lessonId);
        builder.in("openId", openIds);
        for (TxVZhiBoLessonStudent student : queryList(builder)) {
            // Open ids with no row get no key; if an open id has several rows, the one read last
            // wins.
            result.put(student.getOpenId(), student.getStatus());
        }
        return result;
    }

    /**
     * Audience members who came in [startTime, endTime] per org of their lesson (of orgIds).
     */
    @Override
    public Map<Long, Integer> getLessonStudentTotal(Date startTime, Date endTime, List<Long> orgIds) {
        final Map<Long, Integer> result = new HashMap<>();
        // An empty or null orgIds returns the empty map without a query.
        if (CollectionUtils.isEmpty(orgIds)) {
            return result;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("orgIds", orgIds);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        // Rows count by the audience row's create_time and go to the org of the joined lesson;
        // audience rows whose lesson is missing drop out of the inner join. count(s.id) counts
        // rows, so one open id entering twice counts twice.
        getNamedJdbcTemplate().query("select l.org_id, count(s.id) as total from yunying.tx_vzhibo_lesson_student s"
                + " join yunying.tx_vzhibo_lesson l on l.id = s.lesson_id where l.org_id in (:orgIds)"
                + " and s.create_time between :startTime and :endTime group by l.org_id", params,
                new RowCallbackHandler() {
                    @Override
                    public void processRow(ResultSet rs) throws SQLException {
                        result.put(rs.getLong("org_id"), rs.getInt("total"));
                    }
                });
        return result;
    }
}
