package com.ixtavan.tianxiao.sal.marketing.vote.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A vote activity's settings, times as epoch milliseconds: votes per fan (countLimit), counted per
 * day when isVotedByDay is 1, options ranked by votes when isRankSort is 1.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class VoteInfoDto extends VoteStatistics {
    private Long orgId;
    private String name;
    private String introduction;
    private String topPic;
    private Integer countLimit;
    private Integer isVotedByDay;
    private Integer isRankSort;
    private Integer infoFillStatus;
    private Integer templateId;
    private Integer templateTypeId;
    private Long startTime;
    private Long endTime;
    private Integer status;
}
