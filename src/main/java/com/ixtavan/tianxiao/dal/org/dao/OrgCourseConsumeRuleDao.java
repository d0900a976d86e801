/*
 * Declares data-access queries for per-course consume rules on top of the generic CommonDao:
 * lookups by org and course ids or by update time, a course-id-to-Integer map, and single-course
 * lookups.
 */
package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.OrgCourseConsumeRule;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface OrgCourseConsumeRuleDao extends CommonDao<OrgCourseConsumeRule> {

	List<OrgCourseConsumeRule> queryConsumRuleListByCourseIds(Long orgId,Collection<Long> courseIds, String... columns);
	List<OrgCourseConsumeRule> queryConsumRuleListByUpdateTime(Date updateTime);
    Map<Long, Integer> queryCourseRuleMapByCourseIds(Long orgId, Collection<Long> courseIds);
    /**
     * Returns a boxed Integer; assigning a null result to an int throws NullPointerException.
     */
    Integer getRuleValueByCourseId(Long orgId, Long courseId);
    /**
     * Returns the whole rule entity for one course, where getRuleValueByCourseId returns only an
     * Integer.
     */
    OrgCourseConsumeRule getRuleByCourseId(Long orgId, Long courseId);

}
