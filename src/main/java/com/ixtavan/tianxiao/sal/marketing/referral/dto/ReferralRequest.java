package com.ixtavan.tianxiao.sal.marketing.referral.dto;

import lombok.Data;

/**
 * What callers send about a referral activity: the activity and org, the mailbox of an export and
 * the months (yyyy-MM) of settled and to-settle commissions.
 */
@Data
public class ReferralRequest {
    private Long activityId;
    private Long orgId;
    private String email;
    private String settleMentedMonth;
    private String needSettleMentedMonth;
}
