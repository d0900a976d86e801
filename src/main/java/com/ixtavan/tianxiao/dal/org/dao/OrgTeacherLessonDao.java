package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.OrgTeacherLesson;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;
import com.ixtavan.tianxiao.util.ThreeTuple;
import com.ixtavan.tianxiao.util.TwoTuple;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Adds teacher-lesson queries to the CommonDao operations for OrgTeacherLesson.
 */
public interface OrgTeacherLessonDao extends CommonDao<OrgTeacherLesson> {
    /**
     * This overload returns OrgTeacherLesson rows. The (Long, Long) overload returns Long ids.
     */
    List<OrgTeacherLesson> queryTeacherLessons(Long orgId, Collection<Long> userIds, String... cols);

    /**
     * The leading String parameter comes before orgId and is required.
     */
    List<OrgTeacherLesson> queryTeacherLessonsByLessonIds(String string, Long orgId, Collection<Long> lessonIds, String... cols);

    List<Long> queryTeacherLessons(Long orgId, Long lessonId);

    OrgTeacherLesson getByLessonId(Long orgId, Long userId);

    Map<Long, Long> queryLessonTeacherIdMap(Long orgId, Collection<Long> lessonIds);

	List<Long> getUserIds(Long orgId, Long lessonId);
	
	boolean isTeacherInLesson(Long orgId, Long lessonId);
	
	Map<Long, List<Long>> getTeacherLessonByEndTime(Date calStartDate, Date maxEndDate);
	
	/**
	 * The overload adding a user id collection shares the same Date pair.
	 */
	Map<Long, List<Long>> getTeacherLessonByStartTime(Date calStartDate, Date calEndDate);
	
	int countTeacherLessonByMonth(Long teacherId, Date minTime, Date maxTime);
	
	Map<Long, OrgTeacherLesson> getOrgTeacherLessonMapByLessonIds(Collection<Long> lessonIds);

	Set<Long> getStudentUserIds(Long lessonId);

	List<OrgTeacherLesson> queryByLessonIds(Long orgId, Collection<Long> lessonIds);
	
	Map<Long, List<Long>> getTeacherLessonByStartTime(Date calStartDate, Date calEndDate, Collection<Long> userIds);

	List<Long> getTeacherLessonIdsByStartTime(Date calStartDate, Date calEndDate, Long orgId);

	/**
	 * A nested map from Long to a Long-keyed map of Long id lists.
	 */
	Map<Long, Map<Long, List<Long>>> getTeacherCourseLessonBy(Date startDate, Date endDate, Collection<Long> userIds);

	Map<Long, Integer> mapDisticntTeacherCountByCourse(Date startDate, Date endDate, Collection<Long> userIds);

	Integer countClassId(Date startDate, Date endDate, Long orgId);

	List<Long> listClassId(Date startDate, Date endDate, Long orgId, PageDto dto);

	List<Long> listLessonId(Collection<Long> userIds, Long orgId);

	Map<Long, TwoTuple<Integer, Integer>> getTeacherLessonClassTimeInfoByMonth(List<Long> teacherIdList, Date startTime, Date endTime);

	/**
	 * Each Long key maps to a list of triples of one Long and two Integers.
	 */
	Map<Long, List<ThreeTuple<Long, Integer, Integer>>> divideTeacherLessonIds(List<Long> teacherIdList, Date startTime, Date endTime);
	
	Set<Long> getTeacherIdsByLessonId(Long orgId, Long lessonId);

	List<Long> listLessonIdByTeacher(Long orgId, Long teacherId);
}
