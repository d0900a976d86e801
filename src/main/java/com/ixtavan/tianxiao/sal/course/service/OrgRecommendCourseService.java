package com.ixtavan.tianxiao.sal.course.service;

import com.ixtavan.tianxiao.dal.course.po.OrgRecommendCourse;
import com.ixtavan.tianxiao.sal.course.dto.request.OrgRecommendCourseRequestDto;

import java.util.List;

/**
 * Lookup, removal and batch editing of an organization's recommended courses.
 */
public interface OrgRecommendCourseService {
	List<OrgRecommendCourse> getOrgRecommentCourseList(Integer orgId);
	/**
	 * Removal is scoped by organization, course id and course type together.
	 */
	void removeRecommendCourse(Integer orgId, Long courseId, Integer courseType);
	void batchEdit(List<OrgRecommendCourseRequestDto> orgHotCourseList, Integer orgId);
}
