/*
 * Declares the student operations for an organization's courses, classes and lessons: listing
 * students, building pick lists, adding, resetting and removing lesson students, moving a student
 * between courses, and counting students per course. Every method takes the organization id as its
 * first argument. Course, lesson, student and user ids are passed as Long.
 */
package com.ixtavan.tianxiao.sal.course.service;

import com.ixtavan.tianxiao.dto.PersonBaseDto;
import com.ixtavan.tianxiao.sal.course.dto.response.CourseStudentDetailDto;
import com.ixtavan.tianxiao.sal.course.dto.response.CourseStudentSumDto;
import com.ixtavan.tianxiao.sal.course.dto.response.MultiLessonsUnionStudentsResponse;
import com.ixtavan.tianxiao.sal.course.dto.response.OrgStudentsChooseListDto;
import com.ixtavan.tianxiao.sal.course.dto.response.StudentResponseDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import lombok.NonNull;

public interface CourseStudentService {

    MultiLessonsUnionStudentsResponse multiLessonUnionStudents(Long orgId, Long courseId, List<Long> lessonIds);

    void deleteOrgCourseStudentForDelStudent(Long orgId, Long studentId);

    void deleteOrgCourseStudent(Long orgId, Long courseId, Long studentId, String cause);

    /**
     * fromCourseId and toCourseId are adjacent Long parameters, so a call with the two swapped
     * still compiles.
     */
    void transferOrgCourseStudent(Long orgId, Long studentId, Long fromCourseId, Long toCourseId, String cause);

    List<StudentResponseDto> getOrgCourseStudentList(Long orgId, Long courseId);

    /**
     * 根据班级获取学生列表
     */
    List<StudentResponseDto> getStudentListByClassId(@NonNull Long orgId, @NonNull Long classId);

    /**
     * Overload of the two-argument getOrgCourseStudentList that adds a key string argument.
     */
    List<StudentResponseDto> getOrgCourseStudentList(Long orgId, Long courseId, String key);

    /**
     * 根据课程和课节获取学生列表, <br>
     * 返回值: 指定课程中所有学生及其对应课节的报名情况
     */
    List<StudentResponseDto> getLessonsStudentList(@NonNull Long orgId, @NonNull Long courseId, @NonNull List<Long> lessonIds);

    List<OrgStudentsChooseListDto> getStudentChooseList(Long orgId, Long courseId, String key, PageDto page);

    /**
     * Its parameter list is the same as getStudentChooseList's, so only the method name tells the
     * two calls apart.
     */
    List<OrgStudentsChooseListDto> getAllStudentChooseList(Long orgId, Long courseId, String key, PageDto page);

    /**
     * 获取课程学生列表
     * 
     * @param studentId
     * @return
     */
    CourseStudentDetailDto getCourseStudentDetail(Long orgId, Integer cascadeId, Long classId, Long studentId);

    /**
     * 获得每个学生的课节id，用于搜索课程学生
     *
     * @param orgId
     * @param studentId
     * @return
     */
    List<Long> getStudentLessonIds(Long orgId, Long studentId);

    /**
     * 获得课节内学生列表
     *
     * @param lessonId
     * @param needSignStatus
     * @return
     */
    List<OrgStudentsChooseListDto> getLessonStudent(Long orgId, Long lessonId, boolean needSignStatus);

    /**
     * 设置课节内学生列表
     * @param lessonId
     * @param studentIds
     * @param isStudentId
     */
    void addStudentToLesson(Long orgId, Long courseId, Long lessonId, Collection<Long> studentIds, boolean isStudentId);

    /**
     * Takes the same ids as addStudentToLesson but has no isStudentId flag, so its collection has
     * only one meaning.
     */
    void resetLessonStudent(Long orgId, Long courseId, Long lessonId, Collection<Long> studentIds);

    /**
     * Takes a collection of user ids and returns an int, while delLessonStudent takes one student
     * id.
     */
    int deleteStudentFromLesson(Long orgId, Long lessonId, Collection<Long> userIds);
    			
    List<Long> getCourseStudentUserIdsByOrgIdCourseId(Long orgId, Long courseId);

    /**
     * The map has String keys and values, so each entry is looked up by a string key.
     */
    Map<String, String> getStudentNameAndAvatar(Long orgId, Long studentId);

    /**
     * 获得课程和课节数
     * @param orgId
     * @param studentId
     * @return
     */
    Map<String, Integer> getStudentCourseLessonInfo(Long orgId, Long studentId);

    /**
     * Compare deleteStudentFromLesson, which takes several user ids instead of one student id.
     */
    int delLessonStudent(Long orgId, Long lessonId, Long studentId);
    
    /**
     * tradeComplete is a boxed Boolean, so null is a possible third state besides true and false.
     */
    Map<Long, Integer> getCourseStudentCntMap(Long orgId, Collection<Long> courseIds, Boolean tradeComplete);

    /**
     * Paged through PageDto, while getCourseStudentsBase takes the same two ids with no paging.
     */
    List<CourseStudentSumDto> getCourseStudents(Long orgId, Long courseId, PageDto page);

	List<PersonBaseDto> getCourseStudentsBase(Long orgId, Long courseId);

	/**
	 * Takes only a lesson id, with no course id, unlike most lesson methods here.
	 */
	List<PersonBaseDto> getCourseStudentsNotInLesson(Long orgId, Long lessonId);
}
