/*
 * Declares data access for OrgStudentLesson rows on top of CommonDao. It covers removing users
 * from lessons, batch updates of status, type and duration, per-lesson and per-student counts, and
 * lookups returning rows, id lists or maps grouped under a Long key. Argument order varies: some
 * methods take the org id first, some last, some none. Because most ids are Long, a misordered
 * call compiles. Several names are overloaded on argument types, and a literal null can make a
 * call ambiguous.
 */
package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.dto.StudentClasHourDocument;
import com.ixtavan.tianxiao.dal.org.po.OrgLessonSign;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentLesson;
import com.ixtavan.tianxiao.dal.org.po.StudentLessonStatistics;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;
import com.ixtavan.tianxiao.util.TwoTuple;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface OrgStudentLessonDao extends CommonDao<OrgStudentLesson> {

	/**
	 * A literal null third argument fits both this Long userId form and the Collection form below,
	 * so it does not compile without a cast.
	 */
	void delStudentFromLesson(Long orgId, Collection<Long> lessonIds, Long userId);

	/**
	 * Takes a lesson id first and no org id.
	 */
	void delStudentsFromLesson(Long lessonId, Collection<Long> userIds);

	/**
	 * Returns an int, while the single-user overload returns void.
	 */
	int delStudentFromLesson(Long orgId, Collection<Long> lessonIds, Collection<Long> userIds);

	Map<Long, Integer> queryLessonStudentCountMap(Long orgId, Collection<Long> lessonIds);

	/**
	 * The two-argument form above has no lessonTypes filter. The lesson types are Integer values.
	 */
	Map<Long, Integer> queryLessonStudentCountMap(Long orgId, Collection<Long> lessonIds, Collection<Integer> lessonTypes);

	List<Long> getUserIdsByLessonIds(Long orgId, Collection<Long> lessonIds);
	
	/**
	 * A literal null second argument fits both the Long and Collection overloads and is ambiguous.
	 */
	Integer queryLessonStudentCount(Long orgId, Long lessonId);

	Integer queryLessonStudentCount(Long orgId, Collection<Long> lessonIds);
	
	/**
	 * Takes a lesson id collection and one user, whereas getLessonIdsOfStudent below takes only
	 * the org and the user.
	 */
	List<Long> getLessIdsOfStudent(Long orgId, Collection<Long> lessonIds, Long userId);

	List<Long> getLessonIdsOfStudent(Long orgId, Long userId);
    
    Map<Long, List<Long>> getLessonIdsOfStudents(Long orgId, Collection<Long> userIds, Collection<Long> lessonIds);

    List<OrgStudentLesson> getLessonsOfStudent(Long orgId, Long userId, Collection<Long> lessonIds);
	
	Map<Long, List<Long>> getStudentLessonList(Collection<Long> studentIds);
	
	/**
	 * lessonId comes before orgId. Both are Long, so swapping them compiles.
	 */
	List<Long> getUserIds(Long lessonId, Long orgId);
	
	/**
	 * Returns lists of Long per key rather than Integer counts like queryLessonStudentCountMap.
	 * orgId comes last.
	 */
	Map<Long, List<Long>> getStudentCount(Collection<Long> lessonIds, Long orgId);
	
	Map<Long, List<Long>> getLessonStudentList(Collection<Long> lessonIds);
	
	Integer getStudentLessonCountToday(Long orgId, Long userId);
	
	Integer getStudentLessonCountTodayByCourseId(Long orgId, Long userId, List<Long> courseIds);
	
	/**
	 * Takes no org id and returns a primitive boolean.
	 */
	boolean isStudentInlesson(Long lessonId, Long userId);
	
	Map<Long, Integer> getStudentLessonCountOfCourses(Long orgId, Long userId, Collection<Long> courseIds);
	
	/**
	 * Takes only an endTime, with no start bound.
	 */
	Map<Long, Integer> getStudentCountOfTeacher(Long orgId, Collection<Long> teacherIds, Date endTime);
	
	Map<Long, List<Long>> getStudentLessonByStartTime(Date startTime, Date endTime);
	
	/**
	 * Has the same parameters as getStudentLessonByStartTime, so only the name picks which time
	 * column is used.
	 */
	Map<Long,List<Long>> getStudentLessonByEndTime(Date startTime, Date endTime);
	
	Integer getFinishLessonStudentCount(Long orgId);
	
	List<OrgStudentLesson> queryStudentsByLessonId(Long orgId, Long lessonId);
	
	List<OrgStudentLesson> getOrgStudentLessonsByLessonIds(Collection<Long> lessonIds, String... cols);
	
	List<OrgStudentLesson> getOrgStudentLessonsByCourseIds(Collection<Long> courseIds);
	
	List<OrgStudentLesson> getStudentLessonsByPage(Date startTime, Date endTime, PageDto pageDto);

	/**
	 * status is a primitive int, so it cannot be null.
	 */
	void batchUpdateStatus(Collection<Long> lessonIds, int status);
	
	/**
	 * orgId and courseId are primitive longs, so null arguments throw on unboxing.
	 */
	List<StudentLessonStatistics> getStudentLessonCounter(long orgId, Collection<Long> userIds, long courseId);

	List<StudentLessonStatistics> getStudentLessonCounterList(long orgId, PageDto pageDto);
	
	Map<Long, Integer> getStudentsLeftLessonMap(Long orgId, Long courseId, Collection<Long> userIds);

	Map<Long, List<Long>> getStudentCourseLessonMap(Long orgId, Long courseId, Collection<Long> userIds);
	
	void batchUpdateKexiaoStatus(Collection<Long> lessonIds, int status);
	
	/**
	 * Takes OrgLessonSign objects instead of lesson ids.
	 */
	void batchUpdateKexiaoStatusBySign(List<OrgLessonSign> signs, int status);
	
	/**
	 * newType and oldType are adjacent ints, so swapping them compiles.
	 */
	void batchUpdateLessonType(Collection<Long> userIds, Long lessonId, int newType, int oldType);
	
	List<OrgStudentLesson> getLessonStudentListDelStatus(Collection<Long> lessonIds);
	
	List<OrgStudentLesson> getAllByOrgId(Long orgId);
	
	List<StudentClasHourDocument> queryStudentClassHours(Set<Long> studentIds, Long orgId);
	
	List<OrgStudentLesson> getByCourseIdsUserIds(Long orgId, Collection<Long> courseIds, Collection<Long> userIds, String... fields);

	/**
	 * With five arguments and null as the fifth, this overload is chosen in strict invocation and
	 * treats the null as the props array.
	 */
	List<OrgStudentLesson> getByUserIdAndClassId(Long orgId, long userId, long classId, Integer kexiaoStatus, String... props);
	/**
	 * lessonTypes sits before the varargs props, so it must always be passed explicitly.
	 */
	List<OrgStudentLesson> getByUserIdAndClassId(Long orgId, long userId, long classId, Integer kexiaoStatus, Collection<Integer> lessonTypes, String... props);

	List<OrgStudentLesson> getByLessonIdsStudentIds(Collection<Long> lessonIds, Collection<Long> userIds, String... prop);

	OrgStudentLesson getByLessonIdAndUserId(Long lessonId, Long userId);

	/**
	 * Adds an Integer delStatus before the varargs. getByLessonIdsStudentIds above has no such
	 * argument.
	 */
	List<OrgStudentLesson> getByLessonIdsAndUserIds(Collection<Long> lessonIds, Collection<Long> userIds, Integer delStatus, String... prop);
	
	List<OrgStudentLesson> getAllStuLessonsBy(Long orgId, Collection<Long> lessonIds, Collection<Long> userIds, String... prop);

	/**
	 * Takes a collection of user ids. The Kexiao record DAO's getFinishCount takes one student id.
	 */
	Map<Long, Integer> getFinishCount(Long orgId, Collection<Long> courseIds, Collection<Long> userIds);

	/**
	 * duration is a boxed Integer placed between the user ids and the lesson id.
	 */
	void batchUpdateLessonDuration(Collection<Long> userIds, Integer duration, Long lessonId);

	List<OrgStudentLesson> getStuLessonsByUpdateTime(Date startTime, Date endTime, PageDto pageDto);
	
	void batchUpdateKexiaoStatusById(Collection<Long> ids, int status);

	void batchUpdateStartStatusById(Collection<Long> ids, int status);
	
	Integer countLessonStudent(Collection<Long> lessonIds);

	/**
	 * Returns one Integer per Long key for the given lessons and students. mapCourseStuLessonCount
	 * nests a second level of keys.
	 */
	Map<Long, Integer> mapStuLessonCount(Collection<Long> lessonIds, Collection<Long> studentUserIds);
	
	Map<Long, Map<Long, Integer>> mapCourseStuLessonCount(Collection<Long> lessonIds);
	
	/**
	 * Takes two lesson id lists and returns a TwoTuple of two Integers per key. Both slots have
	 * the same type, so only the implementation fixes which count sits in which slot.
	 */
	Map<Long, TwoTuple<Integer, Integer>> countStudentNumsWithLessonIds(List<Long> finishLessonIds, List<Long> arrangeLessonIds);

	List<Long> filterNoKexiaoLessons(Collection<Long> lessonIds);

	List<Long> listUserIdsByCourseIds(Collection<Long> courseIds);

	/**
	 * orgId is a primitive long, and lessonTypes holds Integer values.
	 */
	List<OrgStudentLesson> listByUserIdsAndLessonType(long orgId, Collection<Long> userIds, Collection<Integer> lessonTypes,
			String... props);

	List<String> getMixArrangeLesson();

	List<String> getMixArrangeLessonByOrgId(Long orgId);

}
