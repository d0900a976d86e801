package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.OrgCourseKexiao;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Extends CommonDao, so the generic operations on OrgCourseKexiao come with this interface
 * alongside the income, delete and summary queries below.
 */
public interface OrgCourseKexiaoDao extends CommonDao<OrgCourseKexiao>{
	long getIncome(Date start, Date end,List<Long> gradeIdList);
	long getSchoolIncome(Date start, Date end,List<Long> schoolIdList);
	long getSchoolIncome(Date start, Date end,List<Long> schoolIdList,List<Long> gradeIdList);
	void deleteAll();
	void deleteByTime(Date start, Date end);
    List<OrgCourseKexiao> summaryKexiaoByOrgId(Collection<Long> orgId, Collection<String> courseTypes, Date startTime,
                                               Date endTime);

    List<OrgCourseKexiao> summaryKexiaoByCourseType(Collection<String> courseTypes, Date startTime, Date endTime);
}
