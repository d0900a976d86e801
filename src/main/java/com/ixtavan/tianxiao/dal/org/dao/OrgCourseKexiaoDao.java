/*
 * Declares queries over OrgCourseKexiao records: income totals for a date window filtered by
 * course or org ids, bulk and time-window deletion, and summaries grouped by org or course type.
 */
package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.OrgCourseKexiao;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.Date;
import java.util.List;

public interface OrgCourseKexiaoDao extends CommonDao<OrgCourseKexiao>{
	long getIncome(Date start, Date end,List<Long> courseIds);
	long getSchoolIncome(Date start, Date end,List<Long> orgIds);
	/**
	 * This overload filters by course ids as well as org ids.
	 */
	long getSchoolIncome(Date start, Date end,List<Long> orgIds,List<Long> courseIds);
	/**
	 * Removes all records, unlike deleteByTime, which is bounded by a window.
	 */
	void deleteAll();
	void deleteByTime(Date start, Date end);
    List<OrgCourseKexiao> summaryKexiaoByOrgId(Collection<Long> orgIds, Collection<String> courseTypes, Date startTime,
                                               Date endTime);

    List<OrgCourseKexiao> summaryKexiaoByCourseType(Collection<String> courseTypes, Date startTime, Date endTime);
}
