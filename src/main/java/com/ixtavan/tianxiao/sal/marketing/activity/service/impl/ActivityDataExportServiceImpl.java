/*
 * Builds per-organization activity statistics for export. It keeps only the organizations the
 * activity DAO reports as existing and loads each one's activity ids twice, once for the time
 * window and once for all time. For organizations that have at least one activity, it counts the
 * window's activities, the browses and the enrollments through the access-log and enroll DAOs. The
 * result maps organization id to statistics, and organizations without activities are left out.
 */
package com.ixtavan.tianxiao.sal.marketing.activity.service.impl;

import com.ixtavan.tianxiao.dal.activity.dao.ActivityAccessLogDao;
import com.ixtavan.tianxiao.dal.activity.dao.ActivityDao;
import com.ixtavan.tianxiao.dal.activity.dao.EnrollDao;
import com.ixtavan.tianxiao.sal.marketing.activity.dto.ActivityStatisticsData;
import com.ixtavan.tianxiao.sal.marketing.activity.service.ActivityDataExportService;
import com.ixtavan.tianxiao.sal.marketing.commons.enums.TemplateTypeCategory;
import com.ixtavan.tianxiao.util.GenericsUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ActivityDataExportServiceImpl implements ActivityDataExportService {
    private static final Logger log = LoggerFactory.getLogger(ActivityDataExportServiceImpl.class);

    @Autowired
    ActivityDao activityDao;
    @Autowired
    ActivityAccessLogDao activityAccessLogDao;
    @Autowired
    EnrollDao enrollDao;
    @Override
    public Map<Long, ActivityStatisticsData> getActivityData(Date startTime, Date endTime,String startDate,String curDate,List<Long> TianxiaoOrgIds,int way) {
        Map<Long, ActivityStatisticsData> activityDatas = new HashMap<Long, ActivityStatisticsData>();

        // Narrows the requested ids to those known to the activity DAO; a null or empty result
        // returns an empty map at once.
        List<Long> orgIds = activityDao.getExistOrgIds(TianxiaoOrgIds);
        if(orgIds == null || orgIds.size() == 0)   return activityDatas;
        // The windowed map supplies only the activity total. The all-time map below decides which
        // organizations are reported and supplies the ids for the browse and enroll counts.
        // Example: an organization with 5 activities, 2 of them returned for the window, gets a
        // total of 2, but its counts cover all 5.
        Map<Long, List<Long>> activityIdsOfOrgIdByDay = activityDao.getActivityIdByOrgIds(orgIds,startTime,endTime);
        Map<Long, List<Long>> activityIdsOfOrgId = activityDao.getActivityIdByOrgIds(orgIds,null,null);
        for (Long orgId : orgIds) {
            List<Long> activityIds = activityIdsOfOrgId.get(orgId);
            if(activityIds == null || activityIds.isEmpty())
                continue;
            ActivityStatisticsData activityStaticData = new ActivityStatisticsData();
            Integer activityTotal = 0;
            Integer browseCount = 0;
            Integer enrollCount = 0;

            // A null or empty windowed map, or a missing entry for this organization, gives a
            // total of 0 instead of a NullPointerException.
            if(activityIdsOfOrgIdByDay == null || activityIdsOfOrgIdByDay.size() == 0){
                activityTotal = 0;
            }else
                activityTotal = GenericsUtils.isNullOrEmpty(activityIdsOfOrgIdByDay.get(orgId))? 0 : activityIdsOfOrgIdByDay.get(orgId).size();

            if(way == 3){
                browseCount = activityAccessLogDao.getActivityAccessLogTotal(activityIds, TemplateTypeCategory.COMMON_TYPE.getType());
            }else
                browseCount = activityAccessLogDao.getActivityAccessLogTotalByDay(activityIds, TemplateTypeCategory.COMMON_TYPE.getType(), startDate, curDate);

            enrollCount = enrollDao.getEnrollTotal(activityIds, startTime, endTime);
            activityStaticData.setActivityTotal(activityTotal);
            // The DAO totals may be null and are stored as 0.
            activityStaticData.setBrowseCount(browseCount == null ? 0 : browseCount);
            activityStaticData.setEnrollCount(enrollCount == null ? 0 : enrollCount);

            activityDatas.put(orgId, activityStaticData);
        }
        return activityDatas;
    }

}
