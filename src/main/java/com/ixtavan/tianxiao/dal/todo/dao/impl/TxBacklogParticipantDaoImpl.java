/*
 * Reads and updates to-do participant rows in yunying.tx_backlog_participant. Every query starts
 * from live(), which adds the not-deleted filter and id order; the org, account, item and finish
 * conditions are added after it. Finish values always pass through flag, so the column only ever
 * receives 0 or 1. Soft deletes and finish updates skip the builder and run named-parameter UPDATE
 * statements that also stamp update_time.
 */
package com.ixtavan.tianxiao.dal.todo.dao.impl;

import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.todo.dao.TxBacklogParticipantDao;
import com.ixtavan.tianxiao.dal.todo.po.TxbacklogParticipant;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * Participants (cascade accounts, 0 for the org account) of to-do items. Reads see live rows only;
 * delBy marks rows deleted, physicallyDelByIds removes them.
 */
@Repository
public class TxBacklogParticipantDaoImpl extends JdbcTemplateDaoSupport<TxbacklogParticipant>
        implements TxBacklogParticipantDao {

    public TxBacklogParticipantDaoImpl() {
        super(TxbacklogParticipant.class);
    }

    /**
     * Every read builder starts here, so deleted rows never appear and results come in ascending
     * id order; keyBacklogIdValueParticipant relies on that order.
     */
    private SingleSqlBuilder<TxbacklogParticipant> live() {
        SingleSqlBuilder<TxbacklogParticipant> builder = createSqlBuilder();
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        builder.asc("id");
        return builder;
    }

    /**
     * Only TRUE gives 1; FALSE and null both give 0.
     */
    private static int flag(Boolean finish) {
        return Boolean.TRUE.equals(finish) ? 1 : 0;
    }

    @Override
    public List<TxbacklogParticipant> listByBackLogId(Long backlogId) {
        // Passing null for finish skips the finish filter, so finished and unfinished rows both
        // come back.
        return listByBackLogId(backlogId, null);
    }

    /** The item's participants, finished or not as given (all when null). */
    @Override
    public List<TxbacklogParticipant> listByBackLogId(Long backlogId, Boolean finish) {
        SingleSqlBuilder<TxbacklogParticipant> builder = live();
        builder.eq("backlogId", backlogId);
        // A null finish adds no condition; sending it through flag would instead filter on 0.
        if (finish != null) {
            builder.eq("finish", flag(finish));
        }
        return queryList(builder);
    }

    /** The account's participations in the items, finished or not as given (all when null). */
    @Override
    public List<TxbacklogParticipant> listBy(Long orgId, Long cascadeId, List<Long> backlogIds, Boolean finish) {
        // A null or empty id list returns at once, so no IN clause is built without values.
        if (backlogIds == null || backlogIds.isEmpty()) {
            return Collections.emptyList();
        }
        SingleSqlBuilder<TxbacklogParticipant> builder = live();
        builder.eq("orgId", orgId);
        builder.eq("cascadeId", cascadeId);
        builder.in("backlogId", backlogIds);
        if (finish != null) {
            builder.eq("finish", flag(finish));
        }
        return queryList(builder);
    }

    /** All the account's participations. */
    @Override
    public List<TxbacklogParticipant> listBy(Long orgId, Long cascadeId) {
        SingleSqlBuilder<TxbacklogParticipant> builder = live();
        builder.eq("orgId", orgId);
        builder.eq("cascadeId", cascadeId);
        return queryList(builder);
    }

    @Override
    public Map<Long, TxbacklogParticipant> keyBacklogIdValueParticipant(Long orgId, Long cascadeId) {
        Map<Long, TxbacklogParticipant> map = new HashMap<>();
        for (TxbacklogParticipant participant : listBy(orgId, cascadeId)) {
            // Rows arrive in ascending id order, so if the account has several live rows for one
            // item, the later put wins and the map keeps the highest-id row.
            map.put(participant.getBacklogId(), participant);
        }
        return map;
    }

    /** Marks all participants of the item deleted. */
    @Override
    public void delByBackLogId(Long backlogId) {
        // Matches by item only, across all orgs and accounts; markDeleted adds the status and time
        // to this same map.
        Map<String, Object> param = new HashMap<>();
        param.put("backlogId", backlogId);
        markDeleted("backlog_id = :backlogId", param);
    }

    @Override
    public void physicallyDelByIds(List<Long> ids) {
        delByIds(ids);
    }

    /** Marks the account's participation in the item deleted. */
    @Override
    public void delBy(Long orgId, Long cascadeId, Long backlogId) {
        // Wraps the id in a one-element list so the IN form below does the work.
        delBy(orgId, cascadeId, Collections.singletonList(backlogId));
    }

    /** Marks the account's participations in the items deleted. */
    @Override
    public void delBy(Long orgId, Long cascadeId, List<Long> backlogIds) {
        // Empty input returns without touching the database, because IN (:backlogIds) needs at
        // least one value.
        if (backlogIds == null || backlogIds.isEmpty()) {
            return;
        }
        Map<String, Object> param = new HashMap<>();
        param.put("orgId", orgId);
        param.put("cascadeId", cascadeId);
        param.put("backlogIds", backlogIds);
        markDeleted("org_id = :orgId AND cascade_id = :cascadeId AND backlog_id IN (:backlogIds)", param);
    }

    /**
     * Puts the deleted status and the current time into the caller's map, then appends where to a
     * fixed UPDATE. The keys deleted and now are taken here, so a where clause must not bind other
     * values under them; both callers pass fixed conditions and bind their values as named
     * parameters.
     */
    private void markDeleted(String where, Map<String, Object> param) {
        param.put("deleted", DeleteStatus.DELETED.getValue());
        param.put("now", new Date());
        getNamedJdbcTemplate().update("UPDATE yunying.tx_backlog_participant SET del_status = :deleted,"
                + " update_time = :now WHERE " + where, param);
    }

    /** The account's participation in the item, or null. */
    @Override
    public TxbacklogParticipant getBy(Long orgId, Long cascadeId, Long backlogId) {
        SingleSqlBuilder<TxbacklogParticipant> builder = live();
        builder.eq("orgId", orgId);
        builder.eq("cascadeId", cascadeId);
        builder.eq("backlogId", backlogId);
        // With ascending id and one row at most, duplicate live rows yield the lowest-id row.
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    /** Sets the finish flag of the participations (by participant id). */
    @Override
    public void batchChangeFinish(List<Long> participantIds, Boolean finish) {
        // An empty list does nothing. A null finish is written as 0 through flag, and the
        // statement does not check del_status, so deleted rows with these ids are updated too.
        if (participantIds == null || participantIds.isEmpty()) {
            return;
        }
        Map<String, Object> param = new HashMap<>();
        param.put("ids", participantIds);
        param.put("finish", flag(finish));
        param.put("now", new Date());
        getNamedJdbcTemplate().update("UPDATE yunying.tx_backlog_participant SET finish = :finish, update_time = :now"
                + " WHERE id IN (:ids)", param);
    }
}
