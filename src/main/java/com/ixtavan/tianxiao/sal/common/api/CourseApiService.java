/*
 * Declares course lookups from class ids: a class-to-course id map, a single course id, and
 * consume rules per class.
 */
package com.ixtavan.tianxiao.sal.common.api;

import com.ixtavan.tianxiao.dal.org.po.OrgCourseConsumeRule;

import java.util.Collection;
import java.util.Map;

public interface CourseApiService {
	Map<Long, Long> mapClassIdToCourseId(Collection<Long> classIds);
	
	/**
	 * Returns a primitive long, so an absent course cannot come back as null.
	 */
	long getCourseIdByClassId(long classId);

	Map<Long, OrgCourseConsumeRule> getClassRule(Collection<Long> classIds);
}
