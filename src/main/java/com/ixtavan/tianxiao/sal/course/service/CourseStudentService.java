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

    MultiLessonsUnionStudentsResponse multiLessonUnionStudents(Long userId, Long orgId, List<Long> lessonIds);

    void deleteOrgCourseStudentForDelStudent(Long orgId, Long studentId);

    void deleteOrgCourseStudent(Long userId, Long orgId, Long courseId, String paramsString);

    void transferOrgCourseStudent(Long userId, Long orgId, Long hostCourseId, Long transferCourseId, String paramsString);

    List<StudentResponseDto> getOrgCourseStudentList(Long userId, Long orgId);

    /**
     * 根据班级获取学生列表
     */
    List<StudentResponseDto> getStudentListByClassId(@NonNull Long userId, @NonNull Long classId);

    List<StudentResponseDto> getOrgCourseStudentList(Long userId, Long orgId, String keyword);

    /**
     * 根据课程和课节获取学生列表, <br>
     * 返回值: 指定课程中所有学生及其对应课节的报名情况
     */
    List<StudentResponseDto> getLessonsStudentList(@NonNull Long userId, @NonNull Long orgId, @NonNull List<Long> lessonIds);

    List<OrgStudentsChooseListDto> getStudentChooseList(Long userId, Long orgId, String paramsString, PageDto pageDto);

    List<OrgStudentsChooseListDto> getAllStudentChooseList(Long userId, Long orgId, String paramsString, PageDto pageDto);

    /**
     * 获取课程学生列表
     * 
     * @param studentId
     * @return
     */
    CourseStudentDetailDto getCourseStudentDetail(Long userId, Integer source, Long orgId, Long studentId);

    /**
     * 获得每个学生的课节id，用于搜索课程学生
     *
     * @param userId
     * @param studentId
     * @return
     */
    List<Long> getStudentLessonIds(Long userId, Long studentId);

    /**
     * 获得课节内学生列表
     *
     * @param lessonId
     * @param paramsString
     * @return
     */
    List<OrgStudentsChooseListDto> getLessonStudent(Long userId, Long lessonId, boolean paramsString);

    /**
     * 设置课节内学生列表
     * @param lessonId
     * @param userId
     * @param userIds
     */
    void addStudentToLesson(Long orgId, Long hostClassId, Long lessonId, Collection<Long> userId, boolean userIds);

    /**
     * In this and the next method, paramsString is a Collection of Long, not text.
     */
    void resetLessonStudent(Long userId, Long orgId, Long courseId, Collection<Long> paramsString);

    int deleteStudentFromLesson(Long userId, Long orgId, Collection<Long> paramsString);
    			
    List<Long> getCourseStudentUserIdsByOrgIdCourseId(Long orgId, Long courseId);

    Map<String, String> getStudentNameAndAvatar(Long userId, Long orgId);

    /**
     * 获得课程和课节数
     * @param orgId
     * @param userId
     * @return
     */
    Map<String, Integer> getStudentCourseLessonInfo(Long orgId, Long userId);

    /**
     * Unlike most methods here, orgId comes first and userId last.
     */
    int delLessonStudent(Long orgId, Long lessonId, Long userId);
    
    /**
     * needVisitable is a boxed Boolean, so null is a possible third state besides true and false.
     */
    Map<Long, Integer> getCourseStudentCntMap(Long orgId, Collection<Long> courseIds, Boolean needVisitable);

    List<CourseStudentSumDto> getCourseStudents(Long userId, Long orgId, PageDto page);

	List<PersonBaseDto> getCourseStudentsBase(Long orgId, Long courseId);

	List<PersonBaseDto> getCourseStudentsNotInLesson(Long orgId, Long lessonId);
}
