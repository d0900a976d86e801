/*
 * Flattens a VoteInfo into a serializable snapshot of just the fields a vote check reads: ids,
 * template, vote limits, info-fill and open status, deletion flag, and start and end times.
 */
package com.ixtavan.tianxiao.sal.marketing.vote.dto;

import com.ixtavan.tianxiao.dal.activity.po.vote.VoteInfo;

import java.io.Serializable;

import lombok.Data;

/**
 * What a vote needs, kept in Redis; times as epoch milliseconds.
 */
@Data
public class VoteCacheDto implements Serializable {

    /**
     * The serial version is fixed. Cached copies written before a field change are still read,
     * with any new fields left null.
     */
    private static final long serialVersionUID = 1L;

    private Long activityId;
    private Long orgId;
    private Integer templateId;
    private Integer countLimit;
    private Integer isVotedByDay;
    private Integer infoFillStatus;
    private Integer status;
    private Integer delStatus;
    private Long startTime;
    private Long endTime;

    /** Null when there is no such vote. */
    public static VoteCacheDto getInstanceByVoteInfo(VoteInfo info) {
        if (info == null) {
            return null;
        }
        VoteCacheDto dto = new VoteCacheDto();
        dto.setActivityId(info.getActivityId());
        dto.setOrgId(info.getOrgId());
        dto.setTemplateId(info.getTemplateId());
        dto.setCountLimit(info.getCountLimit());
        dto.setIsVotedByDay(info.getIsVotedByDay());
        dto.setInfoFillStatus(info.getInfoFillStatus());
        dto.setStatus(info.getStatus());
        dto.setDelStatus(info.getDelStatus());
        // A Date becomes epoch milliseconds, so one second after the epoch gives 1000L. A missing
        // time stays null instead of throwing.
        dto.setStartTime(info.getStartTime() == null ? null : info.getStartTime().getTime());
        dto.setEndTime(info.getEndTime() == null ? null : info.getEndTime().getTime());
        return dto;
    }
}
