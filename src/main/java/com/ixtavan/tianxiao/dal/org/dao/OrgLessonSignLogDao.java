/*
 * Declares OrgLessonSignLog data access: CommonDao's operations typed to that class, plus one
 * lookup by org, lesson and user id.
 */
package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.OrgLessonSignLog;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.List;

public interface OrgLessonSignLogDao extends CommonDao<OrgLessonSignLog> {

	List<OrgLessonSignLog> getSignLogByLessonUserId(Long orgId, Long lessonId, Long userId, String... cols);
	
}
