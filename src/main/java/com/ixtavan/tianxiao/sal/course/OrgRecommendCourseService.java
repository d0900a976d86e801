/*
 * Declares the lookup of an organization's recommended course list by its integer id.
 */
package com.ixtavan.tianxiao.sal.course;

import com.ixtavan.tianxiao.sal.course.dto.OrgRecommendCourseListDto;

import java.util.List;

public interface OrgRecommendCourseService {
     List<OrgRecommendCourseListDto> getOrgRecommentCourseList(Integer orgId);
}
