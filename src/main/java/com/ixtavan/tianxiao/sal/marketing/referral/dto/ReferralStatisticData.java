/*
 * Holds referral statistics, adding an activity total to the inherited counters, and copies them
 * into an export row.
 */
package com.ixtavan.tianxiao.sal.marketing.referral.dto;

import com.ixtavan.tianxiao.sal.marketing.export.dto.ExportDto;

import lombok.Data;

@Data
public class ReferralStatisticData extends ReferralBaseInfo {

    private int referralActivityTotal;

    /**
     * Writes into exportDto in place under new names: browse count becomes access total, broker
     * count becomes broker total, and customer count becomes referral total.
     */
    public static void buildExportDtoByReferralStatisticData(ExportDto exportDto, ReferralStatisticData referralStatisticData) {
        exportDto.setReferralActivityTotal(referralStatisticData.getReferralActivityTotal());
        exportDto.setReferralAccessTotal(referralStatisticData.getBrowseCount());
        exportDto.setBrokerTotal(referralStatisticData.getBrokerNum());
        exportDto.setReferralTotal(referralStatisticData.getCustomerNum());
    }
}
