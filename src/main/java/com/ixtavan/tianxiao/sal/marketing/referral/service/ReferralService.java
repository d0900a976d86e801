/*
 * Declares the lifecycle of a referral activity: creation, detail lookup, status change,
 * modification, paged listing and deletion. Most calls are driven by a single ReferralRequest.
 */
package com.ixtavan.tianxiao.sal.marketing.referral.service;

import com.ixtavan.tianxiao.dal.activity.dto.PageInfo;
import com.ixtavan.tianxiao.sal.marketing.referral.dto.ReferralBaseInfo;
import com.ixtavan.tianxiao.sal.marketing.referral.dto.ReferralRequest;
import com.ixtavan.tianxiao.sal.marketing.referral.dto.ReferralResponse;

import java.util.List;

public interface ReferralService {

    /**
     * 新增活动
     */
    ReferralResponse addActivity(ReferralRequest request);

    /**
     * 查询活动详情
     */
    ReferralResponse findDetail(ReferralRequest request);

    /**
     * Reports only success or failure, not the updated activity view.
     */
    boolean modifyStatus(ReferralRequest request);

    ReferralResponse modifyActivity(ReferralRequest request);

    List<ReferralBaseInfo> listActivitys(ReferralRequest request, PageInfo pageInfo);

    /**
     * Unlike the other calls, deletion takes the organisation id and activity id directly rather
     * than a request.
     */
    void deleteActivity(Long orgId,Long id);
}
