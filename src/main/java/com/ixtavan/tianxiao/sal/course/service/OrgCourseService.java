package com.ixtavan.tianxiao.sal.course.service;

import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.sal.course.dto.OrgClassLessonDto;
import com.ixtavan.tianxiao.sal.course.dto.OrgCourseDetailResponseDto;
import com.ixtavan.tianxiao.sal.course.dto.OrgCourseInfoDto;
import com.ixtavan.tianxiao.sal.course.dto.OrgCourseQueryResponseDto;
import com.ixtavan.tianxiao.sal.course.dto.response.CourseDto;
import com.ixtavan.tianxiao.sal.course.dto.response.CourseListReponseDto;
import com.ixtavan.tianxiao.sal.course.dto.response.OrgTimeSpanDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.google.common.collect.ArrayListMultimap;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import lombok.NonNull;

public interface OrgCourseService {
    List<OrgCourseQueryResponseDto> getOrgCourses(Long orgId, String key, PageDto pageDto);

    /**
     * Six filter arguments share the type Integer, so a swapped pair still compiles.
     */
    Map<Long, String> getOrgCourseNames(Long orgId, String key, Integer status, Integer isCourse, Integer isClass, Integer courseType, Integer chargeUnit, Integer arrangeLesson, PageDto pageDto);

    /**
     * Takes the same filters as getOrgCourseNames, but returns full rows instead of an id-to-name
     * map.
     */
    List<OrgCourseQueryResponseDto> getOrgCourses(Long orgId, String key, Integer status, Integer isCourse, Integer isClass, Integer courseType, Integer chargeUnit, Integer arrangeLesson, PageDto pageDto);

    List<OrgCourseQueryResponseDto> getLatestOrgCourses(Long orgId, PageDto pageDto);

    Map<Long, List<String>> getCourseIdTeacherNamesMap(Collection<Long> courseIdList);

    List<String> getCourseColors();

    void changeCourseColor(Long orgId, Long courseId, String color);

    void assign(Long orgId, List<Long> courseIds, Long cascadeId);

    /**
     * status is a primitive int here, so null cannot be passed.
     */
    List<OrgCourseDetailResponseDto> getOrgCourseList(Long orgId, int status, PageDto pageDto);

    OrgCourseDetailResponseDto getOrgCourseDetail(Long orgId, Long courseId);

    /**
     * 获取机构课程基本信息
     * 
     * @param orgId
     * @param courseId
     * @return
     */
    CourseListReponseDto getOrgBasicCourseInfo(Long orgId, Long courseId);

    /**
     * 保存或修改上课地址
     * 
     * @param orgId
     * @param timeSpanList
     */
    void addOrEditOrgTimeSpan(Long orgId, List<OrgTimeSpanDto> timeSpanList);

    /**
     * 查询机构上课地址
     * 
     * @param orgId
     * @return
     */
    List<OrgTimeSpanDto> listOrgTimeSpan(Long orgId);

    /**
     * 删除上课地址
     * 
     * @param ids
     */
    void deleteOrgTimeSpan(Collection<Long> ids);

    Map<String, Object> buildLessonInfo(Long orgId, Long lessonId, Long studentId);

    /**
     * 添加或编辑课程
     * 
     * @param orgId
     * @param course
     * @param doDel
     * @return
     */
    Long saveOrUpdateCourse(Long orgId, OrgCourseInfoDto course, boolean doDel, boolean updateRepeate);

    /**
     * 获取课程详情
     * 
     * @param orgId
     * @param courseId
     * @return
     */
    OrgCourseInfoDto getOrgCourseInfo(Long orgId, Long courseId);

    /**
     * 删除课程
     * 
     * @param orgId
     * @param courseIds
     */
    void deleteOrgCourses(Long orgId, Collection<Long> courseIds);

    /**
     * 后台：批量设置上下架状态
     *
     * @param orgId
     * @param courseIds
     * @param status
     */
    void batchUpdateStatus(Long orgId, Collection<Long> courseIds, Integer status);

    void changeStatus(Long orgId, Long courseId, Integer status);

    void checkCourseStatus(Long orgId, Long courseId);

    void repairNumber();

    /**
     * 获取学生已报名的课程列表
     */
    List<OrgCourseQueryResponseDto> getEnrolledOrgCourses(@NonNull Long orgId, String search, PageDto pageDto);

    OrgCourseDetailResponseDto getOrgCourseDetailByNumber(Long orgNumber, Long courseNumber);

    List<OrgCourse> getAllOrgCourses(Long orgId,String key);

    /**
     * props is varargs, so callers may omit it and the implementation then receives an empty
     * array.
     */
    @Deprecated
    List<OrgCourse> getAllOrgCoursesByNames(Long orgId, List<String> courseNames, String... props);

    List<OrgClassLessonDto> getOrgClassLessonDtoList(Long orgId, Long hostClassId);

    List<Long> getCourseNumberByOrg(@NonNull Long orgNumber);

    Map<String, OrgCourse> getAllOrgCoursesMapByNames_class(Long orgId, List<String> courseNames);

    Map<String, OrgCourse> getAllOrgCoursesMapByNames(Long orgId, List<String> courseNames);

    void saveOrgCourse(OrgCourse orgCourse);

    List<OrgCourse> getAll1V1CoursesByNames(Long orgId, List<String> courseNames);

    List<Long> getCourseIdsByName(Long orgId, String name);



    /**
     * 选课阶段 获取课程列表
     */
    List<CourseDto> selectCourse(Long orgId, List<Long> teacherIds, List<Long> classRoomIds, Integer type);

    /**
     * This is a Guava ArrayListMultimap: one course id can map to several class ids, and duplicate
     * pairs are kept.
     */
    ArrayListMultimap<Long, Long> getCourseClassIdMap(Long orgId, List<Long> courseIds);

    /**
     * The id of the course a class belongs to (its parent), the class's own id when it has no parent, or null
     * when there is no such class.
     */
    Long getCourseByClassId(Long classId);

    int getAllCourseNumberByOrg(@NonNull Long orgNumber);

    void batchChangeStatus(Long orgNumber, Integer status);

    void singleChangeStatus(Long orgId, Long orgCourseId);

    void finishCourse(Long orgId, Long classId, Integer status);

    void batchFinishCourse(Long orgId, List<Long> classIds, Integer status);

}
