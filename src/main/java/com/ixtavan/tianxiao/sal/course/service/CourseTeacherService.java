package com.ixtavan.tianxiao.sal.course.service;

import com.ixtavan.tianxiao.dal.user.po.Teacher;
import com.ixtavan.tianxiao.sal.course.dto.response.AppTeacherResponseDto;
import com.ixtavan.tianxiao.sal.course.dto.response.TeacherDto;
import com.ixtavan.tianxiao.sal.course.dto.response.TeacherRespDto;
import com.ixtavan.tianxiao.sal.course.dto.response.TeacherResponseDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface CourseTeacherService {

    /**
     * 机构教室列表
     * @param username 当前操作者的用户名
     * @param orgId 机构ID
     * @param userId 老师id
     * @param courseId 课程id
     * @param pageDto 分页参数
     */
    List<TeacherResponseDto> listOrgTeacher(String username, Long orgId, Long userId, Long courseId, PageDto pageDto);

    /**
     * listCourseTeacher has three overloads. With a literal null second argument, the Long and
     * Collection versions are ambiguous, so cast the null.
     */
    Map<Long, List<Teacher>> listCourseTeacher(Long orgId, Collection<Long> courseIdList);

    List<AppTeacherResponseDto> listOrgTeacherWithCourse(String username, Long orgId, Long courseId);

    List<TeacherResponseDto> listCourseTeacher(Long orgId, Long courseId);

    List<TeacherResponseDto> listCourseTeacher(Long orgId, Collection<Long> courseIdList, String searchText, PageDto pageDto);

    void addTeacherToCourse(Long orgId, Long courseId, Collection<Long> teacherIds);

    int delTeacherFromCourse(Long orgId, Long courseId, Collection<Long> teacherIds);

    int delTeacherFromCourseForLessonCheck(Long orgId, Long courseId, Collection<Long> teacherIds);

    /**
     * 获取老师列表
     *
     * @param userIds
     * @param orgId
     * @return
     */
    List<TeacherResponseDto> getTeachers(Collection<Long> userIds, Long orgId);

    /**
     * 获取所有老师，指定添加到某课节使用
     *
     * @param teacherId
     * @param orgId
     * @return
     */
    TeacherResponseDto getTeacher(Long teacherId, Long orgId);

    /**
     * 获取课节老师列表
     *
     * @param orgId
     * @param lessonId
     * @return
     */
    List<TeacherResponseDto> getLessonTeacher(Long orgId, Long lessonId);

    /**
     * 删除课节老师列表
     *
     * @param orgId
     * @param lessonId
     * @param teacherIds
     * @return
     */
    int delTeacherFromLesson(Long orgId, Long lessonId, Collection<Long> teacherIds);

    /**
     * 给一节课批量添加老师
     *
     * @param orgId
     * @param courseId
     * @param lessonId
     * @param teacherIds
     */
    void addTeacherToLesson(Long orgId, Long courseId, Long lessonId, Collection<Long> teacherIds);

    /**
     * 处理只存在course而在lesson中不存在的师生关系
     * @param orgId
     * @param courseId
     * @param lessonId
     * @param teacherIds
     */
    void resetLessonTeacher(Long orgId, Long courseId, Long lessonId, Collection<Long> teacherIds);

    /**
     * PC 获取课程教师列表
     */
    List<TeacherRespDto> listPcOrgTeacher(Long orgId, String searchText, Long courseId, PageDto page);

    /**
     * This has the same parameter shape as OrgCourseService.selectCourse: both id arguments are
     * lists and status is a boxed Integer.
     */
    List<TeacherDto> selectTeacher(Long orgId, List<Long> paramDto ,List<Long> hostClassLessonId , Integer status);

}
