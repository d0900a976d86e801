package com.ixtavan.tianxiao.sal.marketing.draw.dto;

import com.ixtavan.tianxiao.dal.activity.po.draw.DrawInfo;

import lombok.Data;

/**
 * A draw activity in lists: its settings (times as epoch milliseconds) and its counts of visits,
 * users and winners.
 */
@Data
public class DrawActivityBase {
    private Long activityId;
    private Long orgId;
    private String name;
    private Integer templateId;
    private Integer templateTypeId;
    private Long startTime;
    private Long endTime;
    private Integer infoFillStatus;
    private Integer status;
    private Integer delStatus;
    private Long createTime;
    private Integer browseCount;
    private Integer userCount;
    private Integer winnerCount;

    /** Fills this from the PO and returns it. */
    public DrawActivityBase buildDto(DrawInfo di) {
        setActivityId(di.getActivityId());
        setOrgId(di.getOrgId());
        setName(di.getName());
        setTemplateId(di.getTemplateId());
        setTemplateTypeId(di.getTemplateTypeId());
        setStartTime(di.getStartTime() == null ? null : di.getStartTime().getTime());
        setEndTime(di.getEndTime() == null ? null : di.getEndTime().getTime());
        setInfoFillStatus(di.getInfoFillStatus());
        setStatus(di.getStatus());
        setDelStatus(di.getDelStatus());
        setCreateTime(di.getCreateTime() == null ? null : di.getCreateTime().getTime());
        return this;
    }
}
