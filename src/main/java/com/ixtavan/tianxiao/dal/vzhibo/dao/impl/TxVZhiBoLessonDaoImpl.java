/*
 * Reads and changes rows of yunying.tx_vzhibo_lesson: sqlbuilder queries for lookups and lists,
 * named-parameter SQL for the bulk status update and the per-org count. list and listOthers share
 * the filters, id cursor and newest-first order set by listBuilder, then add owner conditions:
 * list keeps the given owner's lessons and listOthers leaves them out.
 */
package com.ixtavan.tianxiao.dal.vzhibo.dao.impl;

import com.ixtavan.tianxiao.constant.TxVZhiBoLessonStatusEnums;
import com.ixtavan.tianxiao.dal.vzhibo.dao.TxVZhiBoLessonDao;
import com.ixtavan.tianxiao.dal.vzhibo.po.TxVZhiBoLesson;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.bean.impl.MatchMode;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.ixtavan.tianxiao.sqlbuilder.util.Expressions;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.stereotype.Repository;

/**
 * JDBC dao of micro-live lessons. Lists are read newest first, a page at a time below a cursor id.
 */
@Repository
public class TxVZhiBoLessonDaoImpl extends JdbcTemplateDaoSupport<TxVZhiBoLesson> implements TxVZhiBoLessonDao {

    public TxVZhiBoLessonDaoImpl() {
        super(TxVZhiBoLesson.class);
    }

    @Override
    public TxVZhiBoLesson getByOrgIdAndId(Integer orgId, int lessonId) {
        // Matching orgId as well as id means a lesson id that belongs to another org matches no
        // row.
        SingleSqlBuilder<TxVZhiBoLesson> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("id", lessonId);
        return uniqueResult(builder);
    }

    /**
     * Sets status to the given one for the live lessons that started before time; returns how many.
     */
    @Override
    public int syncLessonStatus(Date time, int status) {
        // Only rows still at LIVE are changed, so a second run with the same time finds none
        // already moved; start_time < :time is strict, so a lesson starting exactly at time stays
        // LIVE. update_time takes the current time, not time.
        Map<String, Object> params = new HashMap<>();
        params.put("status", status);
        params.put("live", TxVZhiBoLessonStatusEnums.LIVE.getCode());
        params.put("time", time);
        params.put("now", new Date());
        return getNamedJdbcTemplate().update("update yunying.tx_vzhibo_lesson set status = :status, update_time = :now"
                + " where status = :live and start_time < :time", params);
    }

    /**
     * The room's lessons, those of the owner when ownerId (and ownerType) is given.
     */
    @Override
    public List<TxVZhiBoLesson> list(Integer roomId, Integer ownerId, Integer ownerType, Integer status,
            Integer hidden, String name, Long lastId, Integer limit) {
        SingleSqlBuilder<TxVZhiBoLesson> builder = listBuilder(roomId, status, hidden, name, lastId, limit);
        // Owner conditions are added to the filters from listBuilder; ownerId and ownerType are
        // checked apart, so either may be given alone.
        if (ownerId != null) {
            builder.eq("ownerId", ownerId);
        }
        if (ownerType != null) {
            builder.eq("ownerType", ownerType);
        }
        return queryList(builder);
    }

    /**
     * The room's lessons not of the owner (ownerId, and ownerType when given).
     */
    @Override
    public List<TxVZhiBoLesson> listOthers(Integer roomId, Integer ownerId, Integer ownerType, Integer status,
            Integer hidden, String name, Long lastId, Integer limit) {
        SingleSqlBuilder<TxVZhiBoLesson> builder = listBuilder(roomId, status, hidden, name, lastId, limit);
        // A lesson is another's when either part of the owner differs: not (ownerId = a and
        // ownerType = b) becomes ownerId <> a or ownerType <> b, so owner (7, 1) keeps lessons of
        // (7, 2) and (8, 1). With only ownerType given no owner condition is added.
        if (ownerId != null && ownerType != null) {
            builder.or(Expressions.ne("ownerId", ownerId), Expressions.ne("ownerType", ownerType));
        } else if (ownerId != null) {
            builder.ne("ownerId", ownerId);
        }
        return queryList(builder);
    }

    /**
     * Lessons not deleted; status null or ALL keeps every status, a null hidden both, a blank name
     * all names; lastId (when positive) gives the lessons below it; limit (when given) the page size.
     */
    private SingleSqlBuilder<TxVZhiBoLesson> listBuilder(Integer roomId, Integer status, Integer hidden, String name,
            Long lastId, Integer limit) {
        SingleSqlBuilder<TxVZhiBoLesson> builder = createSqlBuilder();
        builder.eq("roomId", roomId);
        // Deleted lessons are left out in every case, so a status equal to DELETED matches no row.
        builder.ne("status", TxVZhiBoLessonStatusEnums.DELETED.getCode());
        // ALL, like null, turns the status filter off instead of matching a stored value.
        if (status != null && status != TxVZhiBoLessonStatusEnums.ALL.getCode()) {
            builder.eq("status", status);
        }
        if (hidden != null) {
            builder.eq("hidden", hidden);
        }
        if (StringUtils.isNotBlank(name)) {
            builder.like("name", name, MatchMode.ANYWHERE);
        }
        // Ids descend, so the next page passes the smallest id of the page before: a page ending
        // at id 120 is followed by lastId 120 and ids below it; null or 0 starts at the newest.
        if (lastId != null && lastId > 0) {
            builder.lt("id", lastId);
        }
        builder.desc("id");
        if (limit != null) {
            builder.setMaxSize(limit);
        }
        return builder;
    }

    @Override
    public List<TxVZhiBoLesson> getByRoomId(Integer roomId) {
        SingleSqlBuilder<TxVZhiBoLesson> builder = createSqlBuilder();
        builder.eq("roomId", roomId);
        builder.ne("status", TxVZhiBoLessonStatusEnums.DELETED.getCode());
        builder.desc("id");
        return queryList(builder);
    }

    /**
     * Lessons created in [startTime, endTime] per org (of orgIds).
     */
    @Override
    public Map<Long, Integer> getLessonTotal(Date startTime, Date endTime, List<Long> orgIds) {
        final Map<Long, Integer> result = new HashMap<>();
        // An empty or null orgIds returns the empty map without a query, as an empty in list is
        // not valid SQL.
        if (CollectionUtils.isEmpty(orgIds)) {
            return result;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("orgIds", orgIds);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        // between includes both ends; orgs with no lesson created in the range get no key rather
        // than 0.
        getNamedJdbcTemplate().query("select org_id, count(id) as total from yunying.tx_vzhibo_lesson"
                + " where org_id in (:orgIds) and create_time between :startTime and :endTime group by org_id", params,
                new RowCallbackHandler() {
                    @Override
                    public void processRow(ResultSet rs) throws SQLException {
                        // org_id is read as long to match the Long ids in orgIds.
                        result.put(rs.getLong("org_id"), rs.getInt("total"));
                    }
                });
        return result;
    }
}
