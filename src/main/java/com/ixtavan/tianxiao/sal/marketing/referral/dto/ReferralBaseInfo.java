package com.ixtavan.tianxiao.sal.marketing.referral.dto;

import com.ixtavan.tianxiao.dal.activity.po.referral.ReferralInfo;
import com.ixtavan.tianxiao.sal.marketing.draw.enums.DrawStatusEnum;

import java.util.Date;

import lombok.Data;

/**
 * A referral activity with its counts (page visits, brokers, referred customers); times as epoch
 * milliseconds; activityState is its time state (DrawStatusEnum codes).
 */
@Data
public class ReferralBaseInfo {
    private Long activityId;
    private Long orgId;
    private String title;
    private Long templateId;
    private Long startTime;
    private Long endTime;
    private Long createTime;
    private Long updateTime;
    private Integer status;
    private Integer delStatus;
    private Integer activityState;
    private Integer browseCount;
    private Integer brokerNum;
    private Integer customerNum;

    /** Sets the time state of the activity: not started, running or ended. */
    protected static void checkStatus(ReferralInfo info, ReferralBaseInfo base) {
        Date now = new Date();
        if (now.before(info.getStartTime())) {
            base.setActivityState(DrawStatusEnum.NOT_START.code);
        } else if (now.after(info.getEndTime())) {
            base.setActivityState(DrawStatusEnum.IS_END.code);
        } else {
            base.setActivityState(DrawStatusEnum.RUNNING.code);
        }
    }
}
