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

/**
 * Several parameters here carry types that differ from their names, such as a List orgId or a
 * String courseId; follow the declared type.
 */
public interface OrgCourseService {
    List<OrgCourseQueryResponseDto> getOrgCourses(Long userId, String paramsString, PageDto pageDto);

    /**
     * Six filter arguments share the type Integer, so a swapped pair still compiles.
     */
    Map<Long, String> getOrgCourseNames(Long userId, String keyword, Integer orgId, Integer categoryId, Integer subjectId, Integer startTime, Integer endTime, Integer inClassStudentTimeSelect, PageDto pageDto);

    /**
     * Takes the same filters as getOrgCourseNames, but returns full rows instead of an id-to-name
     * map.
     */
    List<OrgCourseQueryResponseDto> getOrgCourses(Long userId, String paramsString, Integer orgId, Integer categoryId, Integer subjectId, Integer startTime, Integer endTime, Integer inClassStudentTimeSelect, PageDto pageDto);

    List<OrgCourseQueryResponseDto> getLatestOrgCourses(Long userId, PageDto pageDto);

    Map<Long, List<String>> getCourseIdTeacherNamesMap(Collection<Long> courseIdList);

    List<String> getCourseColors();

    void changeCourseColor(Long userId, Long orgId, String courseId);

    void assign(Long userId, List<Long> orgId, Long hostClassId);

    /**
     * userId is a primitive int here, so null cannot be passed.
     */
    List<OrgCourseDetailResponseDto> getOrgCourseList(Long orgId, int userId, PageDto pageDto);

    OrgCourseDetailResponseDto getOrgCourseDetail(Long userId, Long orgId);

    /**
     * 获取机构课程基本信息
     * 
     * @param userId
     * @param courseId
     * @return
     */
    CourseListReponseDto getOrgBasicCourseInfo(Long userId, Long courseId);

    /**
     * 保存或修改上课地址
     * 
     * @param userId
     * @param timeSpanList
     */
    void addOrEditOrgTimeSpan(Long userId, List<OrgTimeSpanDto> timeSpanList);

    /**
     * 查询机构上课地址
     * 
     * @param userId
     * @return
     */
    List<OrgTimeSpanDto> listOrgTimeSpan(Long userId);

    /**
     * 删除上课地址
     * 
     * @param timeSpanId
     */
    void deleteOrgTimeSpan(Collection<Long> timeSpanId);

    Map<String, Object> buildLessonInfo(Long userId, Long orgId, Long hostClassId);

    /**
     * 添加或编辑课程
     * 
     * @param userId
     * @param courseParam
     * @param update
     * @return
     */
    Long saveOrUpdateCourse(Long userId, OrgCourseInfoDto courseParam, boolean update, boolean addOrUpdate);

    /**
     * 获取课程详情
     * 
     * @param userId
     * @param courseId
     * @return
     */
    OrgCourseInfoDto getOrgCourseInfo(Long userId, Long courseId);

    /**
     * 删除课程
     * 
     * @param userId
     * @param courseIds
     */
    void deleteOrgCourses(Long userId, Collection<Long> courseIds);

    /**
     * 后台：批量设置上下架状态
     *
     * @param userId
     * @param courseIds
     * @param status
     */
    void batchUpdateStatus(Long userId, Collection<Long> courseIds, Integer status);

    void changeStatus(Long userId, Long orgId, Integer courseId);

    void checkCourseStatus(Long userId, Long orgId);

    void repairNumber();

    /**
     * 获取学生已报名的课程列表
     */
    List<OrgCourseQueryResponseDto> getEnrolledOrgCourses(@NonNull Long orgId, String search, PageDto pageDto);

    OrgCourseDetailResponseDto getOrgCourseDetailByNumber(Long orgId, Long number);

    List<OrgCourse> getAllOrgCourses(Long orgId,String courseType);

    /**
     * courseType is varargs, so callers may omit it and the implementation then receives an empty
     * array.
     */
    @Deprecated
    List<OrgCourse> getAllOrgCoursesByNames(Long orgId, List<String> contentList, String... courseType);

    List<OrgClassLessonDto> getOrgClassLessonDtoList(Long orgId, Long hostClassId);

    List<Long> getCourseNumberByOrg(@NonNull Long orgId);

    Map<String, OrgCourse> getAllOrgCoursesMapByNames_class(Long orgId, List<String> contentList);

    Map<String, OrgCourse> getAllOrgCoursesMapByNames(Long orgId, List<String> contentList);

    void saveOrgCourse(OrgCourse orgCourse);

    List<OrgCourse> getAll1V1CoursesByNames(Long orgId, List<String> contentList);

    List<Long> getCourseIdsByName(Long orgId, String name);



    /**
     * 选课阶段 获取课程列表
     */
    List<CourseDto> selectCourse(Long orgId, List<Long> paramDto, List<Long> hostClassLessonId, Integer status);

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

    int getAllCourseNumberByOrg(@NonNull Long orgId);

    /**
     * courseId is an Integer here, while most course ids in this interface are Long.
     */
    void batchChangeStatus(Long userId, Integer courseId);

    void singleChangeStatus(Long userId, Long orgId);

    void finishCourse(Long userId, Long lessonId, Integer courseId);

    /**
     * orgId is a list and hostClassLessonId a single Integer here.
     */
    void batchFinishCourse(Long userId, List<Long> orgId, Integer hostClassLessonId);

}
