/*
 * Saves, updates and soft-removes vote options, and lists the live options of a vote. Removal
 * marks rows with REMOVED through one named-parameter update built by SingleSqlBuilder, and
 * selectVoteOptionsByVoteId reads back only VALID rows.
 */
package com.ixtavan.tianxiao.dal.activity.dao.vote.impl;

import com.ixtavan.tianxiao.dal.activity.dao.vote.VoteOptionDao;
import com.ixtavan.tianxiao.dal.activity.po.vote.VoteOption;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * Options of votes (yunying.tx_activity_vote_option); a removed option keeps its row with status 0.
 */
@Repository
public class VoteOptionDaoImpl extends JdbcTemplateDaoSupport<VoteOption> implements VoteOptionDao {

    /**
     * Values of the status column: 1 marks a live option, 0 a removed one.
     */
    static final int VALID = 1;
    static final int REMOVED = 0;

    @Override
    public void batchInsertVoteOptions(List<VoteOption> options) {
        // A null or empty list returns without calling saveAll.
        if (options != null && !options.isEmpty()) {
            saveAll(options);
        }
    }

    @Override
    public void updateVoteOption(VoteOption option) {
        update(option);
    }

    @Override
    public void deleteVoteOptions(Long activityId, Collection<Long> keepIds) {
        SingleSqlBuilder<VoteOption> builder = createSqlBuilder();
        // Every option of the vote outside keepIds matches, even one already removed, whose
        // updateTime is then set again. For example, options 11, 12 and 13 with keepIds 11 and 13
        // remove 12.
        builder.eq("activityId", activityId);
        builder.notin("id", keepIds);
        Map<String, Object> values = new HashMap<>();
        values.put("status", REMOVED);
        values.put("updateTime", new Date());
        // The named template takes a single map, so the condition values and the new status and
        // updateTime go in together.
        Map<String, Object> params = builder.collectConditionValue();
        params.putAll(values);
        getNamedJdbcTemplate().update(builder.toUpdateSql(new String[] {"status", "updateTime"}), params);
    }

    @Override
    public List<VoteOption> selectVoteOptionsByVoteId(Long activityId) {
        SingleSqlBuilder<VoteOption> builder = createSqlBuilder();
        builder.eq("activityId", activityId);
        builder.eq("status", VALID);
        builder.asc("id");
        return queryList(builder);
    }
}
