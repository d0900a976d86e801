/*
 * Declares referral operations that take either the shared ReferralRequest or plain Long ids, with
 * the exports each returning an Integer and a String paired in a TwoTuple.
 */
package com.ixtavan.tianxiao.biz.marketing.referral.service;

import com.ixtavan.tianxiao.sal.marketing.activity.dto.ShareDto;
import com.ixtavan.tianxiao.sal.marketing.commons.utils.TwoTuple;
import com.ixtavan.tianxiao.sal.marketing.referral.dto.ReferralOrgInfo;
import com.ixtavan.tianxiao.sal.marketing.referral.dto.ReferralRequest;
import com.ixtavan.tianxiao.sal.marketing.referral.dto.ReferralResponse;

/**
 * Referral activity operations: page rendering, share data, three list exports from one request
 * type, and referral org info.
 */
public interface ReferralBizService {

    public ReferralResponse renderActivity(ReferralRequest request);

    /**
     * Needs both the activity id and the org id, whereas findReferralOrgInfo takes the activity id
     * alone.
     */
    public ShareDto getShareInfo(Long activityId,Long orgId);
    
    /**
     * The three exports share this signature, so the method called picks the list.
     */
    public TwoTuple<Integer, String> exportBrokerList(ReferralRequest request);
    
    public TwoTuple<Integer, String> exportCustomerList(ReferralRequest request);
    
    public TwoTuple<Integer, String> exportToPayAmountList(ReferralRequest request);
    
    public ReferralOrgInfo findReferralOrgInfo(Long activityId);
}
