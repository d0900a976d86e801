package com.ixtavan.tianxiao.sal.marketing.draw.service;

import com.ixtavan.tianxiao.dal.activity.po.DairyCountStatistics;
import com.ixtavan.tianxiao.dal.activity.po.draw.ActivityUser;

import java.util.Date;
import java.util.List;

/**
 * 活动用户信息  活动
 */
public interface ActivityUserService {

    /**
     * 添加活动和用户信息
     */
    void addActivityUser(ActivityUser activityUser);


    /**
     * 根据userId获取用户在所有活动的信息统计
     */
    List<DairyCountStatistics> getActivityUserStatistics(long activityId, long orgId);

    /**
     *
     * 根据活动id获取活动内的所有粉丝信息--统计
     */
    List<DairyCountStatistics> getActivityUserStatistics(long activityId, int page, Date begin, Date end);


}
