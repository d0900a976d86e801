/*
 * Copies the broker and payout account fields of a referral record into the shape sent to callers.
 */
package com.ixtavan.tianxiao.sal.marketing.referral.dto;

import com.ixtavan.tianxiao.dal.activity.po.referral.ReferralRecord;

import lombok.Data;

/**
 * A broker of a referral activity and the account the commission goes to.
 */
@Data
public class BrokerDto {
    private Long activityId;
    private String brokerName;
    private String brokerPhone;
    private Integer accountType;
    private String accountNum;

    /**
     * Takes only the five broker fields and expects a non-null record.
     */
    public static BrokerDto getInstance(ReferralRecord record) {
        BrokerDto dto = new BrokerDto();
        dto.setActivityId(record.getActivityId());
        dto.setBrokerName(record.getBrokerName());
        dto.setBrokerPhone(record.getBrokerPhone());
        dto.setAccountType(record.getAccountType());
        dto.setAccountNum(record.getAccountNum());
        return dto;
    }
}
