/*
 * Declares data access for OrgLessonConflict records on top of CommonDao, with teacher-side and
 * room-side queries in matching pairs: paged lists and counts for one id in a time window, lists
 * for many ids, and time-ranged maps keyed by Long. Each pair shares its parameter order, with
 * orgId first.
 */
package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.OrgLessonConflict;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface OrgLessonConflictDao extends CommonDao<OrgLessonConflict> {

	/**
	 * Both maps are Map<String, Object>, fields first then condition, so swapping them compiles.
	 */
	boolean updateLessonConflictByCondition(Long orgId, Map<String, Object> fileds,
			Map<String, Object> condition);


	List<OrgLessonConflict> queryTeacherLessonConflict(Long orgId, Long teacherId, Date startTime, Date endTime,
			Long lessonId, PageDto pageDto);

	List<OrgLessonConflict> queryConfilctByTeacherIds(Long orgId, List<Long> teacherIds);
	List<OrgLessonConflict> queryConfilctByClassRoomIds(Long orgId, List<Long> classRoomIds);

	Map<Long, List<OrgLessonConflict>> queryConfilctByTeacherIdsAndTimeRange(Long orgId, Collection<Long> teacherIds, Date startTime, Date endTime);
	Map<Long, List<OrgLessonConflict>> queryConfilctByClassRoomIdsAndTimeRange(Long orgId, Collection<Long> classRoomIds, Date startTime, Date endTime);

	List<OrgLessonConflict> queryRoomLessonConflict(Long orgId, Long roomId, Date beginTime, Date endTime,
			Long lessonId, PageDto pageDto);
	


	/**
	 * 课程教师冲突接口
	 * @param orgId
	 * @param teacherId
	 * @param startTime
	 * @param endTime
	 * @param lessonId
	 * @return
	 */
	int queryTeacherConflictNum(Long orgId, Long teacherId, Date startTime, Date endTime, Long lessonId);

	int queryRoomConflictNum(Long orgId, Long roomId, Date startTime, Date endTime, Long lessonId);

	/**
	 * Takes a Set<Object>; because generics are invariant, a Set<Long> does not convert and must
	 * be copied into one.
	 */
	void updateDelStatus(Set<Object> lessonIds);

	void saveOrgLessonConflicts(List<OrgLessonConflict> conflicts);
	
}
