package com.ixtavan.tianxiao.sal.course.service;

import com.ixtavan.tianxiao.sal.course.dto.request.OrgHotCourseRequestDto;
import com.ixtavan.tianxiao.sal.course.dto.request.OrgRecommendCourseRequestDto;

import java.util.Collection;
import java.util.List;

public interface OrgCourseGroupRelateService {
    void removeHotCourse(Long orgId, Long courseId, Integer courseGroupId, Integer courseType);

    /**
     *  升序
     */
    void batchEdit(List<OrgHotCourseRequestDto> params, Integer orgId);


    /**
     * courseGroupId is a primitive int here, so callers holding a boxed Integer must ensure it is not
     * null.
     */
    void addCourse(int courseGroupId,OrgRecommendCourseRequestDto hotCourse, int minDisplayOrder);


    /**
     * 将新建的课程直接加入到默认不分组， 并且排到的第一位 并且是升序
     */
    void addCourse(Long groupId, Collection<Long> courseIds);
}
