package com.ixtavan.tianxiao.sal.marketing.vote.service;

import com.ixtavan.tianxiao.sal.marketing.vote.dto.VoteResult;

import java.util.List;

/**
 * The result of a vote, as mailed to its org.
 */
public interface VoteStatisticsService {

    /**
     * One row per option of the org's vote, in the order the options were added (number 1, 2, ...),
     * with its vote count; empty when the vote is not the org's or nobody has voted yet.
     */
    List<VoteResult> votedDairyCountStatistics(Long activityId, Long orgId);
}
