/*
 * Contract for activity enrolments: a paged list of the enrolments for one activity, and adding an
 * ActivityEnroll with the outcome returned in a ResultWrapper.
 */
package com.ixtavan.tianxiao.sal.activity.service;

import com.ixtavan.tianxiao.dal.activity.dto.PageInfo;
import com.ixtavan.tianxiao.dal.activity.po.ActivityEnroll;
import com.ixtavan.tianxiao.sal.activity.dto.ActivityEnrollDto;
import com.ixtavan.tianxiao.sal.activity.dto.ResultWrapper;

import java.util.List;

public interface EnrollService {

    List<ActivityEnrollDto> getEnrollList(long activityId, PageInfo pageInfo);

    ResultWrapper<Object> addEnroll(ActivityEnroll activityEnroll);

}
