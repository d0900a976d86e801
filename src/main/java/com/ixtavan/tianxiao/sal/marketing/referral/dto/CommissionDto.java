/*
 * Builds a commission payout row for a broker from one referral record, keeping field defaults
 * where the record leaves a value unset.
 */
package com.ixtavan.tianxiao.sal.marketing.referral.dto;

import com.ixtavan.tianxiao.dal.activity.po.referral.ReferralRecord;
import com.ixtavan.tianxiao.sal.marketing.referral.enums.AccountType;

import org.apache.commons.lang.StringUtils;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode
@ToString
public class CommissionDto {
	private long activityId;
    private String brokerName;
    private String brokerPhone;
    private String accountType;
    /**
     * Kept when the record's account number is null, empty or whitespace only.
     */
    private String accountNum = "0";
    private String amount;
    private Long settleTime;
    private Long lastMarkTime;
    /**
     * Stays 2 unless the record's type is 1, which sets it to 1.
     */
    private Integer giftType = 2;

    public static CommissionDto getInstanceFromRecord(ReferralRecord record) {
        CommissionDto dto = new CommissionDto();
        dto.setActivityId(record.getActivityId());
        dto.setBrokerName(record.getBrokerName());
        dto.setBrokerPhone(record.getBrokerPhone());
        if (StringUtils.isNotBlank(record.getAccountNum())) {
            dto.setAccountNum(record.getAccountNum());
        }
        dto.setAmount(record.getGiftDesc());
        dto.setLastMarkTime(record.getMarkTime().getTime());
        if (record.getType() == 1) {
            dto.setGiftType(1);
        }
        // Every row gets the same account type, whatever the record holds.
        dto.setAccountType(AccountType.ZHI_FU_BAO.getName());
        // Status 1 takes the update time as settle time; any other status leaves settleTime null.
        if (record.getSettlementStatus() == 1) {
            dto.setSettleTime(record.getUpdateTime().getTime());
        }
        return dto;
    }
}
