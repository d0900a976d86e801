/*
 * Holds vote data for page rendering, adding organisation details and options, and is built from a
 * stored VoteInfo.
 */
package com.ixtavan.tianxiao.sal.marketing.vote.dto;

import com.ixtavan.tianxiao.dal.activity.po.vote.VoteInfo;

import java.util.List;

import lombok.Data;

import org.springframework.beans.BeanUtils;

@Data
public class VoteRenderDto extends VoteInfoDto {
    private String orgName; //团队name
    private String orgLogo; //团队logo
    private Long orgId; //机构id
    private Long orgNumber; //机构号
    private List<VoteOptionDto> voteOptions; // 投票选项
    private String orgWeiPage;  // 对应机构的微页面

    public static VoteRenderDto getInstance(VoteInfo info) {
        VoteRenderDto dto = new VoteRenderDto();
        // Copies matching properties except start and end time, which are set as getTime() values;
        // organisation fields and options stay null here.
        BeanUtils.copyProperties(info, dto, new String[]{"startTime", "endTime"});
        dto.setStartTime(info.getStartTime().getTime());
        dto.setEndTime(info.getEndTime().getTime());
        return dto;
    }
}
