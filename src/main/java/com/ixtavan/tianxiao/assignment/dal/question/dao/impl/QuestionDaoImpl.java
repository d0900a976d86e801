/*
 * Reads assignment questions through the shared JDBC DAO support, mostly by building each query
 * with a fresh SingleSqlBuilder that turns optional map entries into conditions. Most lookups keep
 * only rows whose isDel equals DeleteStatus.NORMAL, but getQuestionByIds, totalScore and the
 * flag-based methods can also include deleted rows. The two per-subject count methods write
 * named-parameter SQL by hand and pass their id sets to MapBatchQueryTemplate. Its callback runs
 * that SQL for each collection of ids it receives and returns a map from id to count. Apart from
 * the logger, the class holds no fields, and each call builds its own query.
 */
package com.ixtavan.tianxiao.assignment.dal.question.dao.impl;

import com.ixtavan.tianxiao.assignment.common.enums.DeleteStatus;
import com.ixtavan.tianxiao.assignment.dal.question.dao.QuestionDao;
import com.ixtavan.tianxiao.assignment.dal.question.po.Question;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.bean.impl.MatchMode;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.ixtavan.tianxiao.util.query.BatchQueryCallback;
import com.ixtavan.tianxiao.util.query.MapBatchQueryTemplate;
import com.google.common.collect.Maps;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.stereotype.Repository;

/**
 * Spring registers this as a repository bean. Its only shared state is the static logger, so one
 * instance can serve all callers.
 */
@Repository
public class QuestionDaoImpl extends JdbcTemplateDaoSupport<Question> implements QuestionDao {

    private static final Logger log = LoggerFactory.getLogger(QuestionDaoImpl.class);

    /**
     * Every filter is optional. Each value must have the type it is cast to, or a
     * ClassCastException is thrown. clientId must be a List, matched with IN. Rows come newest
     * first.
     */
    public List<Question> getQuestions(Map<String, ?> params, PageDto page) {
        // A new builder per call keeps the conditions of one query from leaking into the next.
        SingleSqlBuilder<Question> builder = createSqlBuilder();
        // A key that is present with a null value is skipped just like an absent key.
        if (params.get("subjectId") != null) {
            builder.eq("subjectId", (Long) params.get("subjectId"));
        }
        if (params.get("subjectTypeId") != null) {
            builder.eq("subjectTypeId", (Long) params.get("subjectTypeId"));
        }
        if (params.get("questionType") != null) {
            builder.eq("questionType", (Integer) params.get("questionType"));
        }
        if (params.get("phase") != null) {
            builder.eq("phase", (Integer) params.get("phase"));
        }
        if (params.get("status") != null) {
            builder.eq("status", (Integer) params.get("status"));
        }
        if (params.get("name") != null) {
            // ANYWHERE matches the text as a substring. For example, "frac" matches a question
            // named "fractions quiz".
            builder.like("name", (String) params.get("name"), MatchMode.ANYWHERE);
        }
        if (params.get("clientId") != null) {
            builder.in("clientId", (List) params.get("clientId"));
        }
        builder.desc("createTime");
        // Deleted rows are excluded whatever the params hold.
        builder.eq("is_del", DeleteStatus.NORMAL.getValue());
        builder.setPage(page);
        // The SQL is rendered here only for the debug log.
        log.debug("---------------sql = {},param={}", builder.toSql(), builder.collectConditionValue());
        return this.queryList(builder);
    }

    public Question getQuestionById(long id) {
        // A deleted question is filtered out here, so callers see it the same as an id that does
        // not exist.
        SingleSqlBuilder<Question> builder = createSqlBuilder();
        builder.eq("id", id);
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        return uniqueResult(builder);
    }

    public List<Long> getQuestIds(Collection<Long> ids) {
        // Only the id column is selected, so the result maps straight to Long. Ids that are absent
        // or deleted do not appear in it.
        SingleSqlBuilder<Question> builder = createSqlBuilder("id");
        builder.in("id", ids);
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        return queryForList(builder, Long.class);
    }

    /**
     * Not filtered on isDel, so deleted questions still add to the total. SUM over no matching
     * rows gives null, not 0.
     */
    public Float totalScore(List<Long> ids) {
        SingleSqlBuilder<Question> builder = createSqlBuilder();
        builder.in("id", ids);
        builder.sum("score");
        return queryForObject(builder, Float.class);
    }

    @Override
    public List<Question> getQuestionByIds(Collection<Long> ids) {
        // There is no isDel or client condition here, so deleted questions and other clients'
        // questions are returned too.
        SingleSqlBuilder<Question> builder = createSqlBuilder();
        builder.in("id", ids);
        // Sorting by questionType keeps questions of one type together. Order within a type is not
        // fixed.
        builder.asc("questionType");
        return queryList(builder);
    }

    @Override
    public List<Question> queryQuestions(Map<String, Object> params, PageDto pageDto, boolean flag) {
        SingleSqlBuilder<Question> builder = createSqlBuilder();
        // Unlike the optional filters, clientId is always added, read with a Long cast. The search
        // text comes from "key" here, not "name" as in getQuestions. No sort order is set.
        builder.eq("clientId", (Long) params.get("clientId"));
        if (params.get("subjectId") != null) {
            builder.eq("subjectId", (Long) params.get("subjectId"));
        }
        if (params.get("subjectTypeId") != null) {
            builder.eq("subjectTypeId", (Long) params.get("subjectTypeId"));
        }
        if (params.get("questionType") != null) {
            builder.eq("questionType", (Integer) params.get("questionType"));
        }
        if (params.get("phase") != null) {
            builder.eq("phase", (Integer) params.get("phase"));
        }
        if (params.get("key") != null) {
            builder.like("name", (String) params.get("key"), MatchMode.ANYWHERE);
        }

        builder.setPage(pageDto);
        // With flag true, only non-deleted questions are listed. With flag false, deleted ones are
        // listed too.
        if (flag) {
            builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        }
        return this.queryList(builder);
    }

    @Override
    public int queryTotalQuestionsNum(Map<String, ?> params) {
        SingleSqlBuilder<Question> builder = createSqlBuilder();
        builder.eq("clientId", (Long) params.get("clientId"));
        if (params.get("subjectId") != null) {
            builder.eq("subjectId", (Long) params.get("subjectId"));
        }
        if (params.get("subjectTypeId") != null) {
            builder.eq("subjectTypeId", (Long) params.get("subjectTypeId"));
        }
        if (params.get("questionType") != null) {
            builder.eq("questionType", (Integer) params.get("questionType"));
        }
        if (params.get("phase") != null) {
            builder.eq("phase", (Integer) params.get("phase"));
        }
        if (params.get("key") != null) {
            builder.like("name", (String) params.get("key"), MatchMode.ANYWHERE);
        }
        // count("id") turns the query into a single COUNT value instead of a row list.
        builder.count("id");
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        Integer totalNum = queryForObject(builder, Integer.class);
        // A null result is reported as 0, so callers can always use the int directly.
        return totalNum == null ? 0 : totalNum;
    }

    @Override
    public int getCountByIds(long clientId, List<Long> ids) {
        // Both the client and the id list narrow the count. An id owned by another client is not
        // counted even if it exists.
        SingleSqlBuilder<Question> builder = createSqlBuilder();
        builder.eq("clientId", clientId);
        builder.in("id", ids);
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        builder.count("id");
        // Counts only this client's non-deleted rows. For distinct ids, a result below ids.size()
        // means some ids are missing, deleted or belong to another client.
        return queryForObject(builder, Integer.class);
    }

    @Override
    public List<Question> getByIds(long clientId, Collection<Long> questonIds, boolean onlyNormalStatus) {
        SingleSqlBuilder<Question> builder = createSqlBuilder();
        builder.eq("clientId", clientId);
        builder.in("id", questonIds);
        if (onlyNormalStatus) {
            builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        }
        return queryList(builder);
    }

    @Override
    public Map<Long, Long> getSubjectCountByIds(Set<Long> subjectIds, String clientId) {
        // The SQL text is built once, then read by the callback for every batch. Only the
        // subjectIds binding changes between batches.
        final StringBuffer sql = new StringBuffer();
        sql.append(
                "select subject_id as subjectId, count(id) as count from common_component.assignment_question where subject_id in(:subjectIds) ");
        // The status value is concatenated into the SQL text. Only the ids and clientId are bound
        // parameters.
        sql.append(" and is_del = " + DeleteStatus.NORMAL.getValue());
        sql.append(" and client_id = :clientId");
        sql.append(" group by subject_id");

        final Map<String, Object> params = Maps.newHashMap();
        // clientId is bound as the String the caller passed. It stays the same for every batch.
        params.put("clientId", clientId);
        MapBatchQueryTemplate<Long, Long> query = new MapBatchQueryTemplate<>();
        // Each doQuery call overwrites "subjectIds" in the one shared params map. Calls must
        // therefore run one at a time, or one batch would bind another batch's ids.
        Map<Long, Long> subjectCountMap = query.batchQuery(subjectIds, new BatchQueryCallback<Long, Map<Long, Long>>() {
            @Override
            public Map<Long, Long> doQuery(Collection<Long> querySet) {
                // For example, with a batch of {3, 7}, five live rows for subject 3 and two for
                // subject 7, this batch yields {3=5, 7=2}. A subject with no matching rows is
                // absent from the map, not mapped to 0.
                params.put("subjectIds", querySet);
                Map<Long, Long> countMap =
                        getNamedJdbcTemplate().query(sql.toString(), params, new ResultSetExtractor<Map<Long, Long>>() {
                            @Override
                            public Map<Long, Long> extractData(ResultSet rs) throws SQLException, DataAccessException {
                                Map<Long, Long> map = new HashMap<Long, Long>();
                                while (rs.next()) {
                                    // Grouping by subject_id yields one row per subject. This
                                    // check only keeps the first count if an id ever repeats.
                                    if (map.get(rs.getLong("subjectId")) == null) {
                                        map.put(rs.getLong("subjectId"), rs.getLong("count"));
                                    }
                                }
                                return map;
                            }
                        });
                return countMap;
            }
        });
        return subjectCountMap;
    }

    @Override
    public Map<Long, Long> getSubjectTypeCountByIds(Set<Long> subjectTypeIds) {
        final StringBuffer sql = new StringBuffer();
        sql.append(
                "select subject_type_id, count(id) as count from common_component.assignment_question where subject_type_id in(:subjectTypeIds) ");
        // The leading space this clause needs comes from the trailing space at the end of the
        // select text above.
        sql.append("and is_del = " + DeleteStatus.NORMAL.getValue());
        sql.append(" group by subject_type_id");
        final Map<String, Object> params = Maps.newHashMap();
        // The params map starts empty, because subjectTypeIds is the only named parameter in this
        // SQL.
        MapBatchQueryTemplate<Long, Long> query = new MapBatchQueryTemplate<>();
        Map<Long, Long> subjectTypeCountMap = query.batchQuery(subjectTypeIds, new BatchQueryCallback<Long, Map<Long, Long>>() {
            @Override
            public Map<Long, Long> doQuery(Collection<Long> querySet) {
                // As with the subject count, each batch rebinds the same shared params map.
                // Batches must not run concurrently.
                params.put("subjectTypeIds", querySet);
                Map<Long, Long> countMap =
                        getNamedJdbcTemplate().query(sql.toString(), params, new ResultSetExtractor<Map<Long, Long>>() {
                            @Override
                            public Map<Long, Long> extractData(ResultSet rs) throws SQLException, DataAccessException {
                                // subject_type_id has no alias in the select, so it is read by its
                                // raw column name. The count is read through its alias.
                                Map<Long, Long> map = new HashMap<>();
                                while (rs.next()) {
                                    // As in the subject count, grouping gives one row per subject
                                    // type, so this check only matters if an id ever repeats.
                                    if (map.get(rs.getLong("subject_type_id")) == null) {
                                        map.put(rs.getLong("subject_type_id"), rs.getLong("count"));
                                    }
                                }
                                return map;
                            }
                        });
                return countMap;
            }
        });
        return subjectTypeCountMap;
    }
}
