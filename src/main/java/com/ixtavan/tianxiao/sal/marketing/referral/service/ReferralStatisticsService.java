/*
 * Declares referral statistics: daily access counts for one organisation's activity, counters
 * filled into a list of activities, and period totals keyed by a Long id.
 */
package com.ixtavan.tianxiao.sal.marketing.referral.service;

import com.ixtavan.tianxiao.dal.activity.po.DairyCountStatistics;
import com.ixtavan.tianxiao.sal.marketing.referral.dto.ReferralBaseInfo;
import com.ixtavan.tianxiao.sal.marketing.referral.dto.ReferralStatisticData;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface ReferralStatisticsService {

    /**
     * 获取机构报名活动,浏览量统计
     *
     * @param orgId       机构id
     * @param activityId: 活动id
     * @param dates:      时间
     * @return 每日统计列表
     */
    List<DairyCountStatistics> accessDairyCountStatistics(Long orgId, Long activityId, List<String> dates);

    /**
     * Returns nothing, so its results can reach the caller only through the objects in the given
     * list.
     */
    void setStatistics(List<ReferralBaseInfo> activities);

    /**
     * Filters by date range, organisation name, phone, organisation ids and activity type.
     */
    Map<Long, ReferralStatisticData> getPeriodReferralData(Date startDate, Date endDate, String orgName, String phone,
                                                           List<Long> orgIds, int activityType);
}
