/*
 * Declares data access for OrgTeacherLesson rows on top of CommonDao, with lookups by org, lesson
 * and teacher ids, groupings over a start and end time window, and per-teacher counts. Overloads
 * split on argument types. queryTeacherLessons returns rows for a teacher id collection but lesson
 * ids for one teacher. getTeacherLessonByStartTime adds an optional teacher id collection. Several
 * methods take no org id and filter by teacher user id and dates.
 */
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

public interface OrgTeacherLessonDao extends CommonDao<OrgTeacherLesson> {
    List<OrgTeacherLesson> queryTeacherLessons(Long orgId, Collection<Long> teacherIds, String... queryProps);

    /**
     * query is a String placed before orgId, so a call's first String binds to query, not to
     * queryProps.
     */
    List<OrgTeacherLesson> queryTeacherLessonsByLessonIds(String query, Long orgId, Collection<Long> lessonIds, String... queryProps);

    List<Long> queryTeacherLessons(Long orgId, Long teacherId);

    OrgTeacherLesson getByLessonId(Long orgId, Long lessonId);

    Map<Long, Long> queryLessonTeacherIdMap(Long orgId, Collection<Long> lessonIds);

	/**
	 * lessonId comes before orgId, matching OrgStudentLessonDao's getUserIds.
	 */
	List<Long> getUserIds(Long lessonId, Long orgId);
	
	boolean isTeacherInLesson(Long lessonId, Long userId);
	
	Map<Long, List<Long>> getTeacherLessonByEndTime(Date startTime, Date endTime);
	
	Map<Long, List<Long>> getTeacherLessonByStartTime(Date startTime, Date endTime);
	
	int countTeacherLessonByMonth(Long teacherUserId, Date startTime, Date endTime);
	
	Map<Long, OrgTeacherLesson> getOrgTeacherLessonMapByLessonIds(Collection<Long> lessonIds);

	Set<Long> getStudentUserIds(Long teacherUserId);

	List<OrgTeacherLesson> queryByLessonIds(Long orgId, Collection<Long> lessonIds);
	
	Map<Long, List<Long>> getTeacherLessonByStartTime(Date startTime, Date endTime, Collection<Long> teacherUserIds);

	List<Long> getTeacherLessonIdsByStartTime(Date startTime, Date endTime, Long teacherUserId);

	/**
	 * Returns a three-level map with a Long key at each outer level and lesson id lists at the
	 * innermost level.
	 */
	Map<Long, Map<Long, List<Long>>> getTeacherCourseLessonBy(Date startTime, Date endTime, Collection<Long> teacherUserIds);

	Map<Long, Integer> mapDisticntTeacherCountByCourse(Date startTime, Date endTime, Collection<Long> teacherUserIds);

	Integer countClassId(Date startTime, Date endTime, Long teacherUserId);

	List<Long> listClassId(Date startTime, Date endTime, Long teacherUserId, PageDto pageDto);

	List<Long> listLessonId(Collection<Long> lessonIds, Long teacherUserId);

	Map<Long, TwoTuple<Integer, Integer>> getTeacherLessonClassTimeInfoByMonth(List<Long> teacherIdList, Date startTime, Date endTime);

	/**
	 * Each teacher id maps to a list of ThreeTuple values holding one Long and two Integers.
	 */
	Map<Long, List<ThreeTuple<Long, Integer, Integer>>> divideTeacherLessonIds(List<Long> teacherIdList, Date startTime, Date endTime);
	
	Set<Long> getTeacherIdsByLessonId(Long orgId, Long lessonId);

	List<Long> listLessonIdByTeacher(Long orgId, Long teacherId);
}
