package com.ixtavan.tianxiao.sal.marketing.vote.dto;

import com.ixtavan.tianxiao.dal.activity.po.vote.VoteInfo;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * What callers send about a vote: its settings, its options as a JSON array (voteOptions), the
 * mailbox of an export and the WeChat account that stands in for the org's (replaceOrgId).
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class VoteInfoRequest extends VoteInfoDto {
    private String voteOptions;
    private String email;
    private Integer replaceOrgId;

    /** The vote as a PO; fields left null stay null (an update leaves those columns as they are). */
    public VoteInfo getVoteInfo() {
        VoteInfo info = new VoteInfo();
        info.setActivityId(getActivityId());
        info.setOrgId(getOrgId());
        info.setName(getName());
        info.setIntroduction(getIntroduction());
        info.setTopPic(getTopPic());
        info.setCountLimit(getCountLimit());
        info.setIsVotedByDay(getIsVotedByDay());
        info.setIsRankSort(getIsRankSort());
        info.setInfoFillStatus(getInfoFillStatus());
        info.setTemplateId(getTemplateId());
        info.setTemplateTypeId(getTemplateTypeId());
        info.setStartTime(getStartTime() == null ? null : new Date(getStartTime()));
        info.setEndTime(getEndTime() == null ? null : new Date(getEndTime()));
        info.setStatus(getStatus());
        return info;
    }
}
