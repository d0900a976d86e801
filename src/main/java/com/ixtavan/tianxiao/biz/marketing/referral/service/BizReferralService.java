/*
 * Declares referral activity operations: rendering an activity from a request, building share
 * info, and finding organization info for an activity. It also declares exports of broker,
 * customer and to-pay-amount lists. Each export returns a TwoTuple that pairs an Integer with a
 * String.
 */
package com.ixtavan.tianxiao.biz.marketing.referral.service;

import com.ixtavan.tianxiao.sal.marketing.activity.dto.ShareDto;
import com.ixtavan.tianxiao.sal.marketing.commons.utils.TwoTuple;
import com.ixtavan.tianxiao.sal.marketing.referral.dto.ReferralOrgInfo;
import com.ixtavan.tianxiao.sal.marketing.referral.dto.ReferralRequest;
import com.ixtavan.tianxiao.sal.marketing.referral.dto.ReferralResponse;

public interface BizReferralService {

    ReferralResponse renderActivity(ReferralRequest request);

    ShareDto getShareInfo(Long activityId, Long orgId);

    TwoTuple<Integer, String> exportBrokerList(ReferralRequest request);

    TwoTuple<Integer, String> exportCustomerList(ReferralRequest request);

    TwoTuple<Integer, String> exportToPayAmountList(ReferralRequest request);

    ReferralOrgInfo findReferralOrgInfo(Long activityId);
}
