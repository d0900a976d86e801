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

	boolean updateLessonConflictByCondition(Long orgId, Map<String, Object> lessonCondition,
			Map<String, Object> updateValue);


	List<OrgLessonConflict> queryTeacherLessonConflict(Long orgId, Long userId, Date beginTime, Date endTime,
			Long lessonId, PageDto pageDto);

	List<OrgLessonConflict> queryConfilctByTeacherIds(Long orgId, List<Long> tIds);
	List<OrgLessonConflict> queryConfilctByClassRoomIds(Long orgId, List<Long> classRoomIds);

	Map<Long, List<OrgLessonConflict>> queryConfilctByTeacherIdsAndTimeRange(Long orgId, Collection<Long> userIds, Date startTs, Date endTs);
	Map<Long, List<OrgLessonConflict>> queryConfilctByClassRoomIdsAndTimeRange(Long orgId, Collection<Long> roomIds, Date startTs, Date endTs);

	List<OrgLessonConflict> queryRoomLessonConflict(Long orgId, Long roomId, Date beginTime, Date endTime,
			Long lessonId, PageDto pageDto);
	


	/**
	 * 课程教师冲突接口
	 * @param orgId
	 * @param ownerId
	 * @param todayBegin
	 * @param todayEnd
	 * @param id
	 * @return
	 */
	int queryTeacherConflictNum(Long orgId, Long ownerId, Date todayBegin, Date todayEnd, Long id);

	/**
	 * Returns a primitive int, so there is no null result; the signature matches
	 * queryTeacherConflictNum.
	 */
	int queryRoomConflictNum(Long orgId, Long ownerId, Date todayBegin, Date todayEnd, Long id);

	/**
	 * Takes Set<Object>, and generics are invariant, so a Set<Long> must be copied into a
	 * Set<Object> first.
	 */
	void updateDelStatus(Set<Object> lessonIds);

	void saveOrgLessonConflicts(List<OrgLessonConflict> conflicts);
	
}
