package com.ixtavan.tianxiao.dal.activity.dao.referral;

import com.ixtavan.tianxiao.dal.activity.dto.PageInfo;
import com.ixtavan.tianxiao.dal.activity.po.referral.ReferralInfo;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Referral activities, on top of the shared CommonDao operations.
 */
public interface ReferralInfoDao extends CommonDao<ReferralInfo> {
    Long saveReferral(ReferralInfo referralInfo);

    void updateReferral(ReferralInfo referralInfo);

    /**
     * Looks up one referral activity by activity id and org id.
     */
    ReferralInfo getReferralInfo(Long activityId, Long orgId);

    List<ReferralInfo> listReferrals(Integer status, Long orgId, PageInfo pageInfo);


    /**
     * Returns those of the given org ids that have referral activities.
     */
    List<Long> getExistOrgIds(List<Long> orgIds);

    Map<Long, List<Long>> getReferralActivityIdsByOrgIds(List<Long> orgIds, Date start, Date end);

    List<ReferralInfo> selectCurrentReferralList(long orgId);

    /**
     * Same lookup as the two-argument version, also filtered by status.
     */
    ReferralInfo getReferralInfo(Long activityId, Long orgId,
                                 Integer status);
}
