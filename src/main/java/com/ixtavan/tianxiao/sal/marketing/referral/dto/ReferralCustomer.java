/*
 * Converts a referral record into a customer list entry by copying same-named properties, then
 * filling the two fields that need conversion or renaming.
 */
package com.ixtavan.tianxiao.sal.marketing.referral.dto;

import com.ixtavan.tianxiao.dal.activity.po.referral.ReferralRecord;

import org.springframework.beans.BeanUtils;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode
@ToString
public class ReferralCustomer {
    private Long id;
    private String referralName;
    private String referralPhone;
    private String referralDesc;
    private String brokerName;
    private String brokerPhone;
    private long giftId;
    private long createTime;
    private String giftDesc;
    private int status;

    public static ReferralCustomer getInstanceFromRecord(ReferralRecord record){
        ReferralCustomer customer = new ReferralCustomer();
        // createTime is excluded from the copy because the record holds an object while this class
        // stores the long from its getTime().
        BeanUtils.copyProperties(record,customer,new String[]{"createTime"});
        customer.setCreateTime(record.getCreateTime().getTime());
        // The record names this value settlementStatus, so the copy cannot fill status.
        customer.setStatus(record.getSettlementStatus());
        return customer;
    }
}
