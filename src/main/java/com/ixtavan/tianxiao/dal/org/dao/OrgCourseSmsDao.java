/*
 * Declares data-access calls for per-course SMS records keyed by org, course, user role and user:
 * list and single lookups, a send-count increase, a view-status update, deletion for a set of
 * users, and per-org totals over a time range.
 */
package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.OrgCourseSms;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface OrgCourseSmsDao extends CommonDao<OrgCourseSms> {

	List<OrgCourseSms> getOrgCourseSmsList(Long orgId, Long courseId, Integer userRole, String... columns);

	/**
	 * A bare null for courseIds matches both overloads of getOrgCourseSmsList and fails to
	 * compile.
	 */
	List<OrgCourseSms> getOrgCourseSmsList(Long orgId, Collection<Long> courseIds, Integer userRole, String... columns);

	OrgCourseSms getOrgCourseSms(Long orgId, Long courseId, Integer userRole, Long userId, String... columns);

	void increaseSendTime(Long orgId, Long courseId, Integer userRole, Long userId);

	void setViewStatus(Long orgId, Integer status);

	void delCourseSmsRecord(Long orgId, Long courseId, Integer userRole, Collection<Long> userIds);

	/**
	 * orgIds is a List, not a Collection, so a Set of org ids must be copied into a List first.
	 */
	Map<Long, Integer> courseSmsTotal(Date beginTime, Date endTime, List<Long> orgIds);

}
