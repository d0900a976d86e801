/*
 * Declares operations that remove soft-deleted teachers from caller-supplied data, plus a per-user
 * check for class records.
 */
package com.ixtavan.tianxiao.sal.common.api;

import com.ixtavan.tianxiao.dal.org.po.OrgCourseTeacher;
import com.ixtavan.tianxiao.dal.user.po.Teacher;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 过滤软删除的老师
 */
public interface FilterSoftDelTeacherService {
	
	/**
	 * Returns void, so the result is whatever remains in the passed list.
	 */
	void filterOrgCourseTeacher(Long orgId, List<OrgCourseTeacher> list);
	
	void filterTeachers(Long orgId, List<Teacher> list);
	
	void filterOrgCourseTeacherWithUserIds(Long orgId, Collection<Long> userIds);
	
	/**
	 * timeSplitFlag is varargs, so callers may pass none; orgId is Integer here while the other
	 * methods take Long.
	 */
	Map<Long, Boolean> hasClassRecord(Integer orgId, Collection<Long> userIds, Boolean ...timeSplitFlag);

}
