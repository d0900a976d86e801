/*
 * Gift reads on top of CommonDao: the gifts of one activity, and one gift by id.
 */
package com.ixtavan.tianxiao.dal.activity.dao.referral;

import com.ixtavan.tianxiao.dal.activity.po.referral.GiftInfo;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.List;

public interface GiftInfoDao extends CommonDao<GiftInfo> {

    List<GiftInfo> selectGifts(Long activityId);

    GiftInfo selectGiftById(Long id);
}
