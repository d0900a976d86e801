package com.ixtavan.tianxiao.sal.marketing.activity.service;

import com.ixtavan.tianxiao.sal.marketing.activity.dto.ActivityStatisticsData;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 运营数据统计服务
 */
public interface ActivityDataExportService {


    /**
     * 统计所有活动的数据概览
     *
     * @param startTime     开始时间
     * @param endTime       结束时间
     * @param TianxiaoOrgIds 机构id集合
     * @return Map<机构id, 活动统计> 活动统计 = 活动数量,访问数量,报名数量
     */
    Map<Long, ActivityStatisticsData> getActivityData(Date startTime, Date endTime,String startDate,String curDate,List<Long> TianxiaoOrgIds,int range);


}
