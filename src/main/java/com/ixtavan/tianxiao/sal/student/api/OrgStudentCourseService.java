/*
 * Declares queries and writes for students' courses within an organization: current and historical
 * course views in two shapes (DTO lists and a list response), purchases, and lookup or save by
 * student and course id. It also groups Long ids into a multimap for a list of class ids and
 * splits course ids by CourseTypeEnum.
 */
package com.ixtavan.tianxiao.sal.student.api;

import com.ixtavan.tianxiao.dal.enums.CourseTypeEnum;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentCourse;
import com.ixtavan.tianxiao.sal.student.dto.request.StudentCommenRequestDto;
import com.ixtavan.tianxiao.sal.student.dto.response.OrgStudentPurchaseReponseDto;
import com.ixtavan.tianxiao.sal.student.dto.response.StudentCourseInfoReponseDto;
import com.ixtavan.tianxiao.sal.student.dto.response.StudentCourseListResponse;
import com.google.common.collect.ArrayListMultimap;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface OrgStudentCourseService {

    List<StudentCourseInfoReponseDto> getCurrentStudnetCourseInfos(StudentCommenRequestDto requestDto, Long orgId);

    StudentCourseListResponse getCurrentStudentCourseList(Long orgId, StudentCommenRequestDto requestDto);

    List<StudentCourseInfoReponseDto> getHistoryStudnetCourseInfos(StudentCommenRequestDto requestDto, Long orgId);

    StudentCourseListResponse getHistoryStudentCourseList(Long orgId, StudentCommenRequestDto requestDto);

    List<OrgStudentPurchaseReponseDto> getStudentPurchases(StudentCommenRequestDto requestDto, Long orgId);

    /**
     * Takes an orgNumber rather than the orgId used by the other methods, and returns a primitive
     * int.
     */
    int getStudentSignupCourse(OrgStudent student, Long orgNumber);

    OrgStudentCourse getBySidAndCid(Long orgId, Long studentId, Long courseId);

    void saveOrgStudentCourse(OrgStudentCourse orgStudentCourse);

    void updateOrgStudentCourse(OrgStudentCourse orgStudentCourse);
    
    /**
     * A Guava ArrayListMultimap lets one Long key hold several Long values, kept in insertion
     * order with duplicates allowed.
     */
    ArrayListMultimap<Long, Long> getClassStudentIdMap(Long orgId, List<Long> classIdList);

    /**
     * Takes no arguments and returns a primitive int.
     */
    int changeNoRealCourseId();

    /**
     * Each CourseTypeEnum key maps to a Set, so a given id appears at most once under a type.
     */
    Map<CourseTypeEnum, Set<Long>> splitCourseIdsByCourseType(Collection<Long> courseIds);
}
