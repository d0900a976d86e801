package com.ixtavan.tianxiao.sal.marketing.vote.dto;

import com.ixtavan.tianxiao.dal.activity.po.vote.VoteOption;

import lombok.Data;

/**
 * An option of a vote with its votes; status 1 when the fan may still vote for it, else 0.
 */
@Data
public class VoteOptionDto {
    private Long id;
    private Long activityId;
    private String name;
    private String introduction;
    private String pic;
    private Integer voteNum;
    private Integer status;

    public static VoteOptionDto getInstance(VoteOption option) {
        VoteOptionDto dto = new VoteOptionDto();
        dto.setId(option.getId());
        dto.setActivityId(option.getActivityId());
        dto.setName(option.getName());
        dto.setIntroduction(option.getIntroduction());
        dto.setPic(option.getPic());
        dto.setStatus(option.getStatus());
        return dto;
    }
}
