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
      Collection<Long> courseIds, Long roomId, @NonNull Date beginTime,
      @NonNull Date endTime, String... columns);

  Map<Long, Integer> getLessonTimemap(Collection<Long> courseIds, Date lessonStartTime,
      Long excludeLessonId, Integer status);

  List<OrgClassLesson> getLessons(Collection<Long> courseIds, Date lessonStartTime,
      Long excludeLessonId, Integer status, String... columns);

  /**
   * A four-argument call such as getLessons(ids, date, null, null) binds here, not to the
   * courseIds overload, because fixed-arity methods are tried before varargs ones.
   */
  List<OrgClassLesson> getLessons(Collection<Long> roomIds, Date startTime, Date endTime, PageDto pageDto);

  /**
   * orgId comes second here but first in most methods; both are Long, so swapped arguments still
   * compile.
   */
  List<Long> getLeftLessonIds(Long lessonId, Long orgId);

  List<Long> getOrgLessonIds(Long orgId);

  /**
   * roomId and orgId are both Long at opposite ends, so passing them swapped compiles.
   */
  int updateLessonClassRoom(Long roomId, Collection<Long> lessonIds, Long orgId);

  int updateLessonName(Long orgId, Collection<Long> lessonIds, String name);

  Integer getLessonCountOfStudent(Long orgId, Long courseId, Long studentId);

  List<OrgClassLesson> queryLessons(Long orgId, Collection<Long> courseIds, Collection<Long> teacherIds,
      Collection<Long> roomIds, Date startTime, Date endTime, PageDto pageDto, Boolean asc, String... columns);

  /**
   * Differs from querylessonsByEndTime only in the case of one letter; they are separate methods
   * with different parameters.
   */
  List<OrgClassLesson> queryLessonsByEndTime(Long orgId, Collection<Long> courseIds, Date endTime, PageDto pageDto);

  /**
   * lessonIds comes first and roomIds precedes teacherIds, the reverse of the non-deprecated
   * queryLessons; all are Collection<Long>, so a mix-up compiles.
   */
  @Deprecated
  List<OrgClassLesson> queryLessons(Collection<Long> lessonIds, Long orgId, Collection<Long> courseIds,
      Collection<Long> roomIds, Collection<Long> teacherIds, Date startTime, Date endTime, PageDto pageDto,
      Boolean asc, String... columns);

  @Deprecated
  List<OrgClassLesson> queryLessons(Collection<Long> lessonIds, Long orgId, Collection<Long> courseIds,
      Date startTime, Date endTime, PageDto pageDto, Boolean asc, String... columns);

  /**
   * 统计学生总上课数、未上课数
   *
   * @param orgId 机构Id
   * @param courseId 班级Id
   * @param status 上课状态，可空
   * @return 返回统计结果，如果没有上课数据，返回null
   */
  Integer getFinishLessonCount(Long orgId, Long courseId, Integer status);

  /**
   * getLessonCount(orgId, null, status) does not compile: null fits both this Long overload and
   * the Collection one.
   */
  Integer getLessonCount(Long orgId, Long courseId, Integer status);

  /**
   * A bare null courseIds argument matches both this and the single-course overload, which may
   * return null, and fails to compile.
   */
  Map<Long, Integer> getFinishLessonCount(Long orgId, Collection<Long> courseIds, Integer classHourType);

  Map<Long, Integer> getWxFinishLessonCount(Long orgId, Collection<Long> userIds, Integer unit);

  Map<Long, Map<Long, Integer>> getFinishLessonLengthMap(Long orgId, Collection<Long> userIds,
		  Integer unit);

  Map<Long, Integer> getLessonCount(Long orgId, Collection<Long> courseIds, Integer classHourType);

  Map<Long, Map<Long, Integer>> getLessonLengthMap(Long orgId, Collection<Long> userIds,
      Integer unit);

  /**
   * Map<String, ?> is not reifiable, so new Map<String, ?>[n] is rejected; callers build a raw
   * Map[] and pass it with an unchecked conversion.
   */
  void batchUpdateLessonNumber(Map<String, ?>[] objs);

  void batchUpdateLessonName(List<Long> lessonIds, String name);

  /**
   * 根据班级id查询班级下的课，并将课区分上课中和已结束的课
   *
   * @param classIds，班级id数组
   * @param endNum, 结束表示
   * @param columns
   * @return
   */
  List<OrgClassLesson> getLessonByCourseIds(Collection<Long> classIds, Integer endNum,
      String... columns);

  /**
   * 通过班级ids获取课堂信息
   *
   * @param orgId
   * @param classIds 班级id
   * @param endNum 结束标识
   * @param columns 和结构Map
   * @return
   */
  Map<Long, OrgClassLesson> getClassLessonMap(Long orgId, Collection<Long> classIds, Integer endNum,
      String... columns);

  /**
   * Overloads the Collection version; a bare null classId matches both and fails to compile.
   */
  Map<Long, OrgClassLesson> getClassLessonMap(Long orgId, Long classId, Integer endNum,
      String... columns);

  /**
   * 已结束的课程查询 ，按时间排序，分页
   *
   * @param startTime
   * @param endTime
   * @param classHourType
   * @param pageDto
   * @return
   */
  List<OrgClassLesson> querylessonsByEndTime(Date startTime, Date endTime, Integer classHourType,
      PageDto pageDto);

  Map<Long, Integer> getCourseLessonCount(Long roomId, Collection<Long> classIds, Long orgId,
      Long ownerId,
      Date lessonStartTime);

  List<Long> filterLessonListByTime(Collection<Long> lessonIds, Collection<Long> courseIds,
      Date beUpdatedTime);

  List<Long> finishLessonId(Collection<Long> lessonIds);

  List<Long> filterLessonList(Long orgId, Collection<Long> lessonIds, Collection<Long> roomIds);

  List<OrgClassLesson> getLeftRoomIdLessons(Long orgId, Long lessonId, Date lessonStartTime,
      Integer classHourType);

  Map<Long, Integer> getCourseAttendCountMap(Long orgId, Collection<Long> courseIds);

  Map<Long, Integer> getStudentAttendCountMap(Long orgId, Collection<Long> courseRoomIds);

  Map<Long, List<OrgClassLesson>> getLessonMapByCourseAndLessonIds(Long orgId,
      Collection<Long> userIds, Collection<Long> clockingIds);

  List<Long> queryFinishedLessonIds(Long orgId, Long courseId, Date startTime, Date endTime);

  List<ClassHour> queryTeacherClassHourList(Collection<Long> teacherIds, Long classHourType,
      PageDto pageDto, boolean withDeleted);

  /**
   * classHourType is a Collection here but a Long in queryTeacherClassHourList.
   */
  ClassHour queryTeacherClassHour(Collection<Long> classHourType, Long ownerId);

  void refreshOrgClassLesson(Long orgId, Long courseId);

  Map<Long, Integer> getLessonTotal(Date startTime, Date endTime, List<Long> orgCodes);

  Map<Long, Integer> getArrangedClassCount(Date startTime, Date endTime, List<Long> orgIds);

  List<Long> getOrgCourseIdList(Date startTime, Date endTime, Collection<Long> orgCodes);

  List<OrgClassLesson> getOrgClassLessonsByOrgIds(Collection<Long> orgIds, Date updateTime);

  List<OrgClassLesson> getOrgClassLessonList(Collection<Long> lessonIds);

  List<ClassHour> queryFinishedLessonCountByTeacherIds(Long orgId, Collection<Long> teacherIds, Date startTime,
      Date endTime);

  Integer getLessonCount(Integer type, List<Long> orgIds, Date updateTime);

  List<OrgClassLesson> querylessonsByStartTime(Date time, Long orgId, Long courseId);

  List<OrgClassLesson> queryEndedlessons(Long orgId, Long courseId);

  /**
   * Overloads the single-course version; a bare null second argument matches both Long and
   * Collection and fails to compile.
   */
  Map<Long, List<OrgClassLesson>> querylessonsByStartTime(Date time, Collection<Long> courseIds,
      Long classHourType);

  /**
   * A bare null first argument matches this and the Long overload and fails to compile.
   */
  Map<Long, List<OrgClassLesson>> queryEndedlessons(Collection<Long> courseIds, Long classHourType);
  
  List<OrgClassLesson> querySignInLessons(Long orgId, Collection<Long> mainCourseIds, Collection<Long> roomIds,
	      Collection<Long> teacherIds, Collection<Long> courseIds, Date dateStart, Date dateEnd, PageDto pageDto, Long orgUserId,
	      String... columns);

  List<OrgClassLesson> getOrgClassLessonsByStartTime(Date startTime, Date endTime, PageDto pageDto);

@Deprecated
List<OrgClassLesson> getOrgClassLessons(Long orgId, Long courseId, Long lessonId);
  
  List<OrgClassLesson> getOrgClassLessonsByUpdateTime(Date startTime, Date endTime, PageDto pageDto);
  
  List<OrgClassLesson> getOrgClassLessonByParams(Collection<Long> coursesIds, Long roomId,
      TimeTableRequestDto param, Collection<Long> teacherId, PageDto page);

  List<OrgClassLesson> queryByParams(Long orgId, List<Long> teacherIds, List<Long> roomIds, List<Long>courseIds);
  List<OrgClassLesson> queryByClassRooms(Long orgId, List<Long> orgRoomIds, List<Long> orgRoomClassRoomIds, List<Long> orgRoomClassCourseIds);
  List<OrgClassLesson> queryForSelectCourse(Long orgId, List<Long> userIds, List<Long> courseIds, List<Long> courseIdList);

  OrgClassLesson getByIdForUpdate(Long lessonId);

  void deleteByCourseIds(Long orgId, Collection<Long> courseIds);

  List<OrgLessonConflict> getflushConflictData();

  void updateDelByLessonIds(Long orgId, Collection<Long> lessonIds);
  
  List<OrgClassLesson> queryByCourseIds(Long orgId, Collection<Long> courseIds, Integer classHourType);
  
  List<OrgClassLesson> queryByIds(Collection<Long> ids);

	Long sumLessonDuration(Collection<Long> lessonIds);

	List<OrgClassLesson> queryBy(Date startTime, Date endTime, Long orgId, Collection<Long> courseIds);

	Map<Long, OrgClassLesson> mapOrgClassLesson(Collection<Long> lessonIds);

	/**
	 * endNum is Long here but Integer in getLessonByCourseIds; an int literal does not box to
	 * Long, so pass 1L, not 1.
	 */
	List<OrgClassLesson> getStartLessons(Long orgId, Long endNum, Date date);
	
	Map<Long, Integer> getRoomArrangedMinute(Collection<Long> roomIds, Date startTime, Date endTime);

	Map<Long, Integer> getRoomArrangedCount(Collection<Long> roomIds, Date startTime, Date endTime);

	Map<Long, Integer> getRoomClassRecordCount(Long orgId, List<Long> roomIds);

    /**
     * Primitive long: passing a null Long unboxes at the call and throws NullPointerException.
     */
    List<Long> listCourseLessonTeacherId(long courseId);

    List<OrgClassLesson> listTeacherLessons(long teacherId, Date startTime, Date endTime);

	List<Long> listCourseIdByTeacherId(long teacherId);

	List<OrgClassLesson> list1V1ByClassId(Long classId);

	Long getLatestEndLessonId(Long orgId, Long courseId);

	List<Long> getLessonIdsByClassIdsAndTime(Long orgId, Collection<Long> classIds, Date startTime, Date endTime);

	List<OrgClassLesson> getUncommentedLessons(Long orgId, Collection<Long> lessonIds, Collection<Long> classIds);

	List<Long> groupCourseIdByParams(Long orgId, Collection<Long> lessonIds, Collection<Long> notInClassIds,
			Collection<Long> classIds, Date startTime, Date endTime, PageDto pageDto);
}
