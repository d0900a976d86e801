package com.ixtavan.tianxiao.sal.marketing.referral.service.impl;

import com.ixtavan.tianxiao.dal.activity.dao.referral.GiftInfoDao;
import com.ixtavan.tianxiao.dal.activity.dao.referral.ReferralInfoDao;
import com.ixtavan.tianxiao.dal.activity.dto.PageInfo;
import com.ixtavan.tianxiao.dal.activity.po.referral.ReferralInfo;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.sal.marketing.referral.dto.ReferralBaseInfo;
import com.ixtavan.tianxiao.sal.marketing.referral.dto.ReferralRequest;
import com.ixtavan.tianxiao.sal.marketing.referral.dto.ReferralResponse;
import com.ixtavan.tianxiao.sal.marketing.referral.service.ReferralService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Referral activities (yunying.tx_activity_referral) with their gifts. Creating, editing and
 * switching an activity have no caller, and ReferralRequest carries none of the activity's fields
 * (title, times, status, gifts), so those three refuse.
 */
@Service
public class ReferralServiceImpl implements ReferralService {

    @Autowired
    private ReferralInfoDao referralInfoDao;
    @Autowired
    private GiftInfoDao giftInfoDao;

    @Override
    public ReferralResponse addActivity(ReferralRequest request) {
        throw new UnsupportedOperationException("ReferralRequest carries no activity fields");
    }

    /** The activity (of the request's org, when one is given) with its gifts, or null. */
    @Override
    public ReferralResponse findDetail(ReferralRequest request) {
        ReferralInfo info = referralInfoDao.getReferralInfo(request.getActivityId(), request.getOrgId());
        if (info == null) {
            return null;
        }
        return ReferralResponse.buildResponse(info, giftInfoDao.selectGifts(info.getActivityId()));
    }

    @Override
    public boolean modifyStatus(ReferralRequest request) {
        throw new UnsupportedOperationException("ReferralRequest carries no status");
    }

    @Override
    public ReferralResponse modifyActivity(ReferralRequest request) {
        throw new UnsupportedOperationException("ReferralRequest carries no activity fields");
    }

    /** The org's activities that are not deleted, newest first. */
    @Override
    public List<ReferralBaseInfo> listActivitys(ReferralRequest request, PageInfo pageInfo) {
        List<ReferralBaseInfo> list = new ArrayList<>();
        for (ReferralInfo info : referralInfoDao.listReferrals(null, request.getOrgId(), pageInfo)) {
            list.add(ReferralResponse.buildResponse(info, null));
        }
        return list;
    }

    /** Marks the org's activity deleted; nothing happens for another org's activity. */
    @Override
    public void deleteActivity(Long orgId, Long id) {
        ReferralInfo info = referralInfoDao.getReferralInfo(id, orgId);
        if (info == null) {
            return;
        }
        ReferralInfo update = new ReferralInfo();
        update.setActivityId(id);
        update.setDelStatus(DeleteStatus.DELETED.getValue());
        update.setUpdateTime(new Date());
        referralInfoDao.updateReferral(update);
    }
}
