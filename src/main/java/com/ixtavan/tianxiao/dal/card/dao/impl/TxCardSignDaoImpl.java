/*
 * Reads card sign records from the yunying.tx_card_sign table. Lookups and listings add conditions
 * to a SingleSqlBuilder and run it through the inherited queryList or uniqueResult. The per-card
 * counts and last sign times use named-parameter SQL, and their row mappers fill a local map
 * instead of returning rows. Each query keeps only undeleted rows, either with isdel=0 or with
 * DeleteStatus.NORMAL.
 */
package com.ixtavan.tianxiao.dal.card.dao.impl;

import com.ixtavan.tianxiao.constant.Flag;
import com.ixtavan.tianxiao.dal.card.dao.TxCardSignDao;
import com.ixtavan.tianxiao.dal.card.dto.TimesCardSignSearchDto;
import com.ixtavan.tianxiao.dal.card.po.TxCardSign;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.google.common.collect.Maps;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.NonNull;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

@Repository
public class TxCardSignDaoImpl extends JdbcTemplateDaoSupport<TxCardSign> implements TxCardSignDao {

    /**
     * Binds this DAO to the TxCardSign entity for the inherited builder and query helpers.
     */
    public TxCardSignDaoImpl() {
        super(TxCardSign.class);
    }

    @Override
    public TxCardSign getByCardSignId(@NonNull Long cardSignId) {
        SingleSqlBuilder<TxCardSign> builder = createSqlBuilder();
        builder.eq("id", cardSignId);
        builder.eq("isdel", DeleteStatus.NORMAL.getValue());
        return uniqueResult(builder);
    }

    @Override
    public List<TxCardSign> list(@NonNull Long orgId, Collection<Long> studentIds, Collection<Long> classIds,
                                 Date start, Date end, boolean noLesson, @NonNull PageDto pageDto) {
        SingleSqlBuilder<TxCardSign> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        // A null or empty collection adds no condition, so it means "any" rather than "none".
        if (CollectionUtils.isNotEmpty(studentIds)) {
            builder.in("studentId", studentIds);
        }
        if (CollectionUtils.isNotEmpty(classIds)) {
            builder.in("classId", classIds);
        }
        if (null != start) {
            builder.ge("createTime", start);
        }
        // The start bound is inclusive and the end bound is exclusive, so start 1 Mar and end 2
        // Mar give exactly one day.
        if (null != end) {
            builder.lt("createTime", end);
        }
        // Keeps only signs whose studentLessonId equals Flag.FALSE's int value.
        if (noLesson) {
            builder.eq("studentLessonId", Flag.FALSE.getInt());
        }
        builder.eq("isdel", DeleteStatus.NORMAL.getValue());
        // Orders newest first by id, so paging is stable across requests.
        builder.desc("id");
        if (null != pageDto) {
            builder.setPage(pageDto);
        }
        return queryList(builder);
    }

    @Override
    public List<TxCardSign> listByUserIdsAndLessonIds(Long orgId,
                                                      Collection<Long> userIds, Collection<Long> lessonIds) {
        // Either empty list returns at once, so the query never gets an IN clause with no values.
        if (CollectionUtils.isEmpty(userIds) || CollectionUtils.isEmpty(lessonIds)) {
            return Collections.emptyList();
        }
        SingleSqlBuilder<TxCardSign> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        if (CollectionUtils.isNotEmpty(userIds)) {
            builder.in("userId", userIds);
        }
        if (CollectionUtils.isNotEmpty(lessonIds)) {
            builder.in("lessonId", lessonIds);
        }
        builder.eq("isdel", DeleteStatus.NORMAL.getValue());
        return queryList(builder);
    }

    @Override
    public int getSignTimes(Long cardId) {
        // A null id gives 0 without touching the database.
        if (null == cardId) {
            return 0;
        }
        String sql = "select count(1) from yunying.tx_card_sign where card_id=:cardId and isdel=0;";
        Map<String, Object> params = Maps.newHashMap();
        params.put("cardId", cardId);
        return getNamedJdbcTemplate().queryForObject(sql, params, int.class);
    }

    @Override
    public Map<Long, Integer> getSignTimes(Collection<Long> cardIds) {
        final Map<Long, Integer> ret = new HashMap<>();
        // A null or empty input returns an empty, mutable map.
        if (null == cardIds || cardIds.size() < 1) {
            return ret;
        }
        // GROUP BY returns rows only for cards that have signs, so callers get null rather than 0
        // for the others.
        String sql = "select count(1) as c,card_id from yunying.tx_card_sign where card_id in (:cardIds) and isdel=0 group by card_id";
        Map<String, Object> params = Maps.newHashMap();
        params.put("cardIds", cardIds);
        // The mapper writes into ret and returns null; the list that query returns is thrown away.
        getNamedJdbcTemplate().query(sql, params, new RowMapper<Object>() {
            @SuppressWarnings("NullableProblems")
            @Override
            public Object mapRow(ResultSet resultSet, int i) throws SQLException {
                ret.put(resultSet.getLong("card_id"), resultSet.getInt("c"));
                return null;
            }
        });
        return ret;
    }

    @Override
    public Map<Long, Integer> searchCardIdBySign(Long orgId, TimesCardSignSearchDto signSearchDto) {
        // signSearchDto is read without a null check, so it must be non-null.
        StringBuilder sql = new StringBuilder(
                "select count(1) as c,max(create_time) as last_sign_time,card_id from yunying.tx_card_sign where org_id=:orgId and isdel=0");
        Map<String, Object> param = new HashMap<>();
        param.put("orgId", orgId);
        // Without card ids, the counts cover every card in the organization.
        if (signSearchDto.getCardIds() != null && signSearchDto.getCardIds().size() > 0) {
            sql.append(" and card_id in (:cardIds)");
            param.put("cardIds", signSearchDto.getCardIds());
        }
        sql.append(" group by card_id");
        // Records whether HAVING is already open, so the time condition is joined with "and"
        // instead of a second "having".
        boolean isHaving = false;
        // For example, min 3 and no max give "having c >= :countMin". Adding both time bounds
        // appends "and last_sign_time between ...".
        if (signSearchDto.getSignCountMin() != null || signSearchDto.getSignCountMax() != null) {
            isHaving = true;
            sql.append(" having ");
            if (signSearchDto.getSignCountMin() != null) {
                sql.append(" c >= :countMin");
                param.put("countMin", signSearchDto.getSignCountMin());
            }
            if (signSearchDto.getSignCountMax() != null) {
                if (signSearchDto.getSignCountMin() != null) {
                    sql.append(" and ");
                }
                sql.append(" c <= :countMax");
                param.put("countMax", signSearchDto.getSignCountMax());
            }
        }

        // The time filter needs both bounds; one bound alone is ignored, which matches isFilter in
        // the dto.
        if (signSearchDto.getLastSignMinTime() != null && signSearchDto.getLastSignMaxTime() != null) {
            if (isHaving) {
                sql.append(" and ");
            } else {
                sql.append(" having ");
            }
            // BETWEEN includes both ends, and it tests max(create_time), so a card passes only if
            // its latest sign falls in the range.
            sql.append(" last_sign_time between :startTime and :endTime");
            param.put("startTime", signSearchDto.getLastSignMinTime());
            param.put("endTime", signSearchDto.getLastSignMaxTime());
        }

        final Map<Long, Integer> retMap = new HashMap<>();
        getNamedJdbcTemplate().query(sql.toString(), param, new RowMapper<Long>() {

            @SuppressWarnings("NullableProblems")
            @Override
            public Long mapRow(ResultSet resultSet, int i) throws SQLException {
                Long cardId = resultSet.getLong("card_id");
                Integer count = resultSet.getInt("c");
                // The count stored is the grouped c alias, the number of undeleted signs for that
                // card.
                retMap.put(cardId, count);
                return cardId;
            }
        });
        return retMap;
    }

    @Override
    public Map<Long, Date> getLastSignRecord(long orgId, Collection<Long> cardIds) {
        // An empty or null id collection returns an empty map without querying.
        if (CollectionUtils.isEmpty(cardIds)) {
            return new HashMap<>();
        }
        // The correlated NOT EXISTS keeps a row only when no undeleted sign of the same card is
        // later. If two signs share the latest create_time, both rows come back, and the one
        // mapped last wins in the map.
        String sql =
                "select card_id,create_time from yunying.tx_card_sign as card where org_id=:orgId and card_id in (:cardIds) and isdel=0 and "
                        + " not exists(select 1 from yunying.tx_card_sign where card_id= card.card_id and isdel=0 and card.create_time<create_time )";

        Map<String, Object> param = new HashMap<>();
        param.put("orgId", orgId);
        param.put("cardIds", cardIds);
        final Map<Long, Date> retMap = new HashMap<>();
        getNamedJdbcTemplate().query(sql, param, new RowMapper<Object>() {
            @SuppressWarnings("NullableProblems")
            @Override
            public Object mapRow(ResultSet resultSet, int i) throws SQLException {
                // getTimestamp returns a java.sql.Timestamp, which is stored as the Date value.
                retMap.put(resultSet.getLong("card_id"), resultSet.getTimestamp("create_time"));
                return null;
            }
        });
        return retMap;
    }
}
