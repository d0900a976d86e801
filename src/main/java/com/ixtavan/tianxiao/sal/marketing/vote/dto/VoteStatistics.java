package com.ixtavan.tianxiao.sal.marketing.vote.dto;

import lombok.Data;

/**
 * The counts of a vote: page visits, voters, votes.
 */
@Data
public class VoteStatistics {
    private Long activityId;
    private Integer browseCount;
    private Integer userCount;
    private Integer voteCount;
}
