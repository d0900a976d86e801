/*
 * Declares gift operations for an activity: listing its gifts, adding a batch, deleting chosen ids
 * and updating existing gifts.
 */
package com.ixtavan.tianxiao.sal.marketing.referral.service;

import com.ixtavan.tianxiao.dal.activity.po.referral.GiftInfo;

import java.util.List;

public interface GiftService {

    List<GiftInfo> findGifts(Long activityId);

    void batchAdd(Long activityId, List<GiftInfo> giftDtos);

    void deleteGifts(Long activityId, List<Long> ids);

    void modifyGifts(List<GiftInfo> giftDtos);
}
