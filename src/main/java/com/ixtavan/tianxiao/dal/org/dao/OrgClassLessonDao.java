/*
 * Declares the data access operations for OrgClassLesson records on top of CommonDao: lookups,
 * counts and maps keyed mostly by organization, course, room, teacher and lesson ids, plus batch
 * updates and scheduling queries. The interface declares no fields and no default methods, so
 * every result comes from the implementing class. Many overloads differ only by a single Long
 * against a Collection of ids, and many end in optional String varargs, which shapes how calls
 * resolve.
 */
package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.dto.TimeTableRequestDto;
import com.ixtavan.tianxiao.dal.org.po.ClassHour;
import com.ixtavan.tianxiao.dal.org.po.OrgClassLesson;
import com.ixtavan.tianxiao.dal.org.po.OrgLessonConflict;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import lombok.NonNull;

public interface OrgClassLessonDao extends CommonDao<OrgClassLesson> {

  List<OrgClassLesson> getLessonDates(@NonNull Long orgId,
      Collection<Long> lessonIds, Long roomId, @NonNull Date startDate,
      @NonNull Date endDate, String... queryProps);

  Map<Long, Integer> getLessonTimemap(Collection<Long> courseIds, Date date,
      Long orgId, Integer delStatus);

  /**
   * Casting the third argument, as in (Long) null, rules out the Date overload and reaches this
   * varargs form; queryProps may be left empty.
   */
  List<OrgClassLesson> getLessons(Collection<Long> courseIds, Date date,
      Long orgId, Integer delStatus, String... queryProps);

  /**
   * A four-argument call such as getLessons(ids, date, null, null) binds here, not to the
   * varargs overload, because fixed-arity methods are tried before varargs ones.
   */
  List<OrgClassLesson> getLessons(Collection<Long> courseIds, Date startTime, Date endTime, PageDto pageDto);

  /**
   * orgId comes first here as in most methods; both are Long, so swapped arguments still
   * compile.
   */
  List<Long> getLeftLessonIds(Long orgId, Long courseId);

  List<Long> getOrgLessonIds(Long orgId);

  /**
   * orgId and roomId are both Long at opposite ends, so passing them swapped compiles.
   */
  int updateLessonClassRoom(Long orgId, Collection<Long> lessonIds, Long roomId);

  int updateLessonName(Long orgId, Collection<Long> lessonIds, String name);

  /**
   * Returns a boxed Integer; assigning it straight to an int throws NullPointerException if the
   * implementation returns null.
   */
  Integer getLessonCountOfStudent(Long orgId, Long courseId, Long studentId);

  /**
   * The three id collections share one type and run courses, rooms, then lessons, so a mix-up
   * compiles; timeIncFlag is a boxed Boolean and may be null at the language level.
   */
  List<OrgClassLesson> queryLessons(Long orgId, Collection<Long> courseIds, Collection<Long> roomIds,
      Collection<Long> lessonIds, Date startTime, Date endTime, PageDto page, Boolean timeIncFlag, String... queryProps);

  /**
   * Differs only by letter case from querylessonsByEndTime, which takes start and end times,
   * delStatus and a page but no orgId or course ids.
   */
  List<OrgClassLesson> queryLessonsByEndTime(Long orgId, Collection<Long> courseIds, Date endTime, PageDto pageDto);

  /**
   * notInCourseIds comes first, before orgId, unlike the non-deprecated queryLessons; the id
   * collections are all Collection<Long>, so a mix-up compiles.
   */
  @Deprecated
  List<OrgClassLesson> queryLessons(Collection<Long> notInCourseIds, Long orgId, Collection<Long> courseIds,
      Collection<Long> roomIds, Collection<Long> lessonIds, Date startTime, Date endTime, PageDto page,
      Boolean timeIncFlag, String... queryProps);

  /**
   * Drops the roomIds and lessonIds filters of the deprecated overload above but keeps
   * notInCourseIds in first place.
   */
  @Deprecated
  List<OrgClassLesson> queryLessons(Collection<Long> notInCourseIds, Long orgId, Collection<Long> courseIds,
      Date startTime, Date endTime, PageDto page, Boolean timeIncFlag, String... queryProps);

  /**
   * 统计学生总上课数、未上课数
   *
   * @param orgId 机构Id
   * @param courseId 班级Id
   * @param delStatus 上课状态，可空
   * @return 返回统计结果，如果没有上课数据，返回null
   */
  Integer getFinishLessonCount(Long orgId, Long courseId, Integer delStatus);

  /**
   * getLessonCount(orgId, null, delStatus) does not compile: null fits both this Long overload and
   * the Collection one.
   */
  Integer getLessonCount(Long orgId, Long courseId, Integer delStatus);

  /**
   * A bare null courseIds matches both this and the single-courseId overload, so the call fails to
   * compile; cast it to pick one.
   */
  Map<Long, Integer> getFinishLessonCount(Long orgId, Collection<Long> courseIds, Integer delStatus);

  Map<Long, Integer> getWxFinishLessonCount(Long orgId, Collection<Long> courseIds, Integer delStatus);

  Map<Long, Map<Long, Integer>> getFinishLessonLengthMap(Long orgId, Collection<Long> courseIds,
		  Integer delStatus);

  /**
   * A Long orgId always selects this or the Long courseId form, never the Integer-orgId overload,
   * because Long does not convert to Integer.
   */
  Map<Long, Integer> getLessonCount(Long orgId, Collection<Long> courseIds, Integer delStatus);

  Map<Long, Map<Long, Integer>> getLessonLengthMap(Long orgId, Collection<Long> courseIds,
      Integer delStatus);

  /**
   * Takes an array of String-keyed maps, not a List; the wildcard accepts maps of any value type.
   */
  void batchUpdateLessonNumber(Map<String, ?>[] lessonIdNumberMaps);

  void batchUpdateLessonName(List<Long> lessonIds, String name);

  /**
   * 根据班级id查询班级下的课，并将课区分上课中和已结束的课
   *
   * @param courseIds，班级id数组
   * @param delStatus, 结束表示
   * @param props
   * @return
   */
  List<OrgClassLesson> getLessonByCourseIds(Collection<Long> courseIds, Integer delStatus,
      String... props);

  /**
   * 通过班级ids获取课堂信息
   *
   * @param orgId
   * @param lessonIds 班级id
   * @param delStatus 结束标识
   * @param props 和结构Map
   * @return
   */
  Map<Long, OrgClassLesson> getClassLessonMap(Long orgId, Collection<Long> lessonIds, Integer delStatus,
      String... props);

  /**
   * Overloads the Collection version; a bare null courseId matches both and fails to compile.
   */
  Map<Long, OrgClassLesson> getClassLessonMap(Long orgId, Long courseId, Integer delStatus,
      String... props);

  /**
   * 已结束的课程查询 ，按时间排序，分页
   *
   * @param startTime
   * @param endTime
   * @param delStatus
   * @param pageDto
   * @return
   */
  List<OrgClassLesson> querylessonsByEndTime(Date startTime, Date endTime, Integer delStatus,
      PageDto pageDto);

  /**
   * studentId and teacherId are adjacent Long parameters, so swapping them compiles.
   */
  Map<Long, Integer> getCourseLessonCount(Long orgId, Collection<Long> courseIds, Long studentId,
      Long teacherId,
      Date endTime);

  List<Long> filterLessonListByTime(Collection<Long> courseIds, Collection<Long> lessonIds,
      Date date);

  List<Long> finishLessonId(Collection<Long> lessonIds);

  List<Long> filterLessonList(Long orgId, Collection<Long> courseIds, Collection<Long> teacherIds);

  List<OrgClassLesson> getLeftRoomIdLessons(Long orgId, Long roomId, Date startTime,
      Integer delStatus);

  Map<Long, Integer> getCourseAttendCountMap(Long orgId, Collection<Long> courseIds);

  Map<Long, Integer> getStudentAttendCountMap(Long orgId, Collection<Long> userIds);

  Map<Long, List<OrgClassLesson>> getLessonMapByCourseAndLessonIds(Long orgId,
      Collection<Long> courseIds, Collection<Long> lessonIds);

  List<Long> queryFinishedLessonIds(Long orgId, Long teacherId, Date startTime, Date endTime);

  /**
   * groupByCourse is a primitive boolean, so passing a null Boolean throws NullPointerException on
   * unboxing.
   */
  List<ClassHour> queryTeacherClassHourList(Collection<Long> lessonIds, Long teacherId,
      PageDto page, boolean groupByCourse);

  /**
   * lessonIds is a Collection and teacherId a Long, as in queryTeacherClassHourList.
   */
  ClassHour queryTeacherClassHour(Collection<Long> lessonIds, Long teacherId);

  /**
   * id follows orgId and both are Long, so swapped arguments compile.
   */
  void refreshOrgClassLesson(Long orgId, Long id);

  /**
   * This and getArrangedClassCount put the time window first and need a List of org ids, not any
   * Collection.
   */
  Map<Long, Integer> getLessonTotal(Date startTime, Date endTime, List<Long> tianxiaoOrgIds);

  Map<Long, Integer> getArrangedClassCount(Date startTime, Date endTime, List<Long> tianxiaoOrgIds);

  List<Long> getOrgCourseIdList(Date startTime, Date endTime, Collection<Long> courseIds);

  List<OrgClassLesson> getOrgClassLessonsByOrgIds(Collection<Long> orgIds, Date nowDate);

  List<OrgClassLesson> getOrgClassLessonList(Collection<Long> courseIds);

  List<ClassHour> queryFinishedLessonCountByTeacherIds(Long orgId, Collection<Long> teacherIds, Date startTime,
      Date endTime);

  /**
   * orgId is an Integer here, so a Long orgId cannot reach it; this overload also needs a List of
   * course ids and an end Date.
   */
  Integer getLessonCount(Integer orgId, List<Long> courseIds, Date endTime);

  /**
   * courseId comes before orgId here, unlike most methods; a bare null courseId matches both this
   * and the Collection overload returning a Map and fails to compile.
   */
  List<OrgClassLesson> querylessonsByStartTime(Date startTime, Long courseId, Long orgId);

  /**
   * courseId precedes orgId, and both are Long, so a swap compiles; a bare null courseId is
   * ambiguous with the Collection overload.
   */
  List<OrgClassLesson> queryEndedlessons(Long courseId, Long orgId);

  Map<Long, List<OrgClassLesson>> querylessonsByStartTime(Date startTime, Collection<Long> courseIds,
      Long orgId);

  Map<Long, List<OrgClassLesson>> queryEndedlessons(Collection<Long> courseIds, Long orgId);
  
  /**
   * Takes courseIds, notInCourseIds, roomIds and lessonIds as four Collection<Long> parameters in
   * a row plus a separate single lessonId, so order mistakes compile.
   */
  List<OrgClassLesson> querySignInLessons(Long orgId, Collection<Long> courseIds, Collection<Long> notInCourseIds,
	      Collection<Long> roomIds, Collection<Long> lessonIds, Date startTime, Date endTime, PageDto page, Long lessonId,
	      String... queryProps);

  List<OrgClassLesson> getOrgClassLessonsByStartTime(Date startTime, Date endTime, PageDto pageDto);

@Deprecated
List<OrgClassLesson> getOrgClassLessons(Long orgId, Long courseId, Long studentId);
  
  List<OrgClassLesson> getOrgClassLessonsByUpdateTime(Date startTime, Date endTime, PageDto pageDto);
  
  /**
   * notInCourseIds leads before orgId, as in the deprecated queryLessons overloads.
   */
  List<OrgClassLesson> getOrgClassLessonByParams(Collection<Long> notInCourseIds, Long orgId,
      TimeTableRequestDto params, Collection<Long> includeIds, PageDto pageDto);

  /**
   * This and the next two methods take three List<Long> parameters in different orders: teacher,
   * conflict, course here; room, course, conflict next; room, conflict, teacher last.
   */
  List<OrgClassLesson> queryByParams(Long orgId, List<Long> teacherLessonIds, List<Long> confictLessonIds, List<Long>courseIds);
  List<OrgClassLesson> queryByClassRooms(Long orgId, List<Long> classRoomIds, List<Long> courseIds, List<Long> confictLessonIds);
  List<OrgClassLesson> queryForSelectCourse(Long orgId, List<Long> classRoomIds, List<Long> confictLessonIds, List<Long> teacherLessonIds);

  OrgClassLesson getByIdForUpdate(Long lessonId);

  void deleteByCourseIds(Long orgId, Collection<Long> courseIds);

  List<OrgLessonConflict> getflushConflictData();

  void updateDelByLessonIds(Long orgId, Collection<Long> lessonIds);
  
  List<OrgClassLesson> queryByCourseIds(Long orgId, Collection<Long> courseIds, Integer delStatus);
  
  List<OrgClassLesson> queryByIds(Collection<Long> ids);

	Long sumLessonDuration(Collection<Long> lessonIds);

	List<OrgClassLesson> queryBy(Date startTime, Date endTime, Long classId, Collection<Long> lessonIds);

	Map<Long, OrgClassLesson> mapOrgClassLesson(Collection<Long> lessonIds);

	/**
	 * roomId is a Long; an int literal does not box to Long, so pass 1L, not 1.
	 */
	List<OrgClassLesson> getStartLessons(Long orgId, Long roomId, Date date);
	
	Map<Long, Integer> getRoomArrangedMinute(Collection<Long> courseIds, Date startTime, Date endTime);

	Map<Long, Integer> getRoomArrangedCount(Collection<Long> courseIds, Date startTime, Date endTime);

	Map<Long, Integer> getRoomClassRecordCount(Long orgId, List<Long> roomIds);

    /**
     * lessonId is a primitive long, so a null Long argument throws NullPointerException on
     * unboxing; the two teacherId methods below work the same way.
     */
    List<Long> listCourseLessonTeacherId(long lessonId);

    List<OrgClassLesson> listTeacherLessons(long teacherId, Date startTime, Date endTime);

	List<Long> listCourseIdByTeacherId(long teacherId);

	List<OrgClassLesson> list1V1ByClassId(Long courseId);

	Long getLatestEndLessonId(Long orgId, Long courseId);

	List<Long> getLessonIdsByClassIdsAndTime(Long orgId, Collection<Long> classIds, Date startTime, Date endTime);

	List<OrgClassLesson> getUncommentedLessons(Long orgId, Collection<Long> lessonIds, Collection<Long> classIds);

	/**
	 * notInClassIds and classIds are adjacent Collection<Long> parameters, so swapping them
	 * compiles.
	 */
	List<Long> groupCourseIdByParams(Long orgId, Collection<Long> lessonIds, Collection<Long> notInClassIds,
			Collection<Long> classIds, Date startTime, Date endTime, PageDto pageDto);
}
