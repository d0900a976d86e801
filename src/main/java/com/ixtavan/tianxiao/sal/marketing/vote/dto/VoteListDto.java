/*
 * Builds one row of the org's vote list from a VoteInfo: the name, cover picture, template,
 * status, and start, end and create times as epoch milliseconds.
 */
package com.ixtavan.tianxiao.sal.marketing.vote.dto;

import com.ixtavan.tianxiao.dal.activity.po.vote.VoteInfo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A vote in the org's list, with its counts.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class VoteListDto extends VoteStatistics {
    private String name;
    private String topPic;
    private Integer templateId;
    private Integer status;
    private Long startTime;
    private Long endTime;
    private Long createTime;

    /**
     * Of the inherited counts only activityId is filled; the visit, voter and vote counts stay
     * null. info must not be null, since nothing guards it here.
     */
    public static VoteListDto getInstance(VoteInfo info) {
        VoteListDto dto = new VoteListDto();
        dto.setActivityId(info.getActivityId());
        dto.setName(info.getName());
        dto.setTopPic(info.getTopPic());
        dto.setTemplateId(info.getTemplateId());
        dto.setStatus(info.getStatus());
        dto.setStartTime(info.getStartTime() == null ? null : info.getStartTime().getTime());
        dto.setEndTime(info.getEndTime() == null ? null : info.getEndTime().getTime());
        dto.setCreateTime(info.getCreateTime() == null ? null : info.getCreateTime().getTime());
        return dto;
    }
}
