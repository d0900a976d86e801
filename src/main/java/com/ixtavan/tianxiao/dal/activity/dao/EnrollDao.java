package com.ixtavan.tianxiao.dal.activity.dao;

import com.ixtavan.tianxiao.dal.activity.dto.PageInfo;
import com.ixtavan.tianxiao.dal.activity.po.ActivityEnroll;

import java.util.Date;
import java.util.List;

public interface EnrollDao {

    /**
     * Lookups key on a long uid. getEnrollTotal instead aggregates over activityIds within a date
     * range.
     */
    List<ActivityEnroll> selectEnrollsByActivityId(long uid, PageInfo pageInfo);

    void insertEnroll(ActivityEnroll activityEnroll);

    int getEnrollCount(long uid);

    ActivityEnroll selectEnrollByMobile(long uid, String mobile);

    Integer getEnrollTotal(List<Long> activityIds, Date startDate, Date endDate);

}
