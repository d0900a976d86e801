/*
 * Declares enrollment operations: a paged listing of one activity's enrollments as DTOs, and
 * adding a single enrollment record whose outcome comes back in a result wrapper.
 */
package com.ixtavan.tianxiao.sal.marketing.activity.service;

import com.ixtavan.tianxiao.dal.activity.dto.PageInfo;
import com.ixtavan.tianxiao.dal.activity.po.ActivityEnroll;
import com.ixtavan.tianxiao.sal.marketing.activity.dto.ActivityEnrollDto;
import com.ixtavan.tianxiao.sal.marketing.activity.dto.ResultWrapper;

import java.util.List;

public interface EnrollService {

    List<ActivityEnrollDto> getEnrollList(long activityId, PageInfo pageInfo);

    ResultWrapper<Object> addEnroll(ActivityEnroll activityEnroll);

}
