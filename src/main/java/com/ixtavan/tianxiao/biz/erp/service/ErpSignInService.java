/*
 * Declares fast sign-in operations: searching courses and students, reading course sign-in views,
 * creating lessons and signing students in, and reporting sign-in records and logs per student or
 * lesson.
 */
package com.ixtavan.tianxiao.biz.erp.service;

import com.ixtavan.tianxiao.biz.erp.dto.CourseSigninRecordDto;
import com.ixtavan.tianxiao.biz.erp.dto.CourseSigninStsDto;
import com.ixtavan.tianxiao.biz.erp.dto.request.FastSignInLesssonsRequestDto;
import com.ixtavan.tianxiao.biz.erp.dto.request.SigninStatusDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.FastSignInViewCourseDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.LessonResponseDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.SignLogDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.StudentSigninRecordDto;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.sal.course.dto.response.SigninFailedDto;

import java.util.List;

public interface ErpSignInService {

    /**
     * 快速签到搜索课程接口
     */
    List<FastSignInViewCourseDto> getCourseInfo(Long orgId, String keyWords, Integer type, Integer valid);

    /**
     * 快速签到搜索学员接口
     */
    List<FastSignInViewCourseDto> getStudentInfo(Long orgId, String keyWords, Integer statue, Integer isTrial);

    /**
     * 快速签到查询课程信息接口
     */
    FastSignInViewCourseDto getSignInCourseInfo(Long orgId, Long courseId);

    /**
     * Builds views from course entities the caller has already loaded, unlike getSignInCourseInfo,
     * which takes one course id.
     */
    List<FastSignInViewCourseDto> getSignInCourseInfoList(Long orgId,  List<OrgCourse> courses);

    /**
     * Creates lessons and signs students in from one request DTO with no separate orgId parameter,
     * and returns lesson ids.
     */
    List<Long> outerCreateLessonsAndSignIn(FastSignInLesssonsRequestDto requestDto);

    /**
     * Returns one course's lessons with their sign-in records.
     */
    List<LessonResponseDto> getCourseLessonSignInRecord(Long orgId, Long courseId);

	/**
	 * 快速签到--学员签到信息
	 * @param orgId 机构id
	 * @param studentId 学员id
	 */
	CourseSigninStsDto queryCourseStudentSignInInfoDto(Long orgId, Long studentId);

	/**
	 * 签到-时间线
	 * @param orgId 机构id
	 * @param studentId 学员id
	 */
	CourseSigninRecordDto queryCourseStudentSignInDetailsDto(Long orgId, Long studentId);

	/**
	 * Returns a student-level record type, unlike the two course-level DTOs above.
	 */
	StudentSigninRecordDto queryStudentSignInDetailsDto(Long orgId, Long studentId);

	/**
	 * Signs students into several lessons in one call; orgId and rank are primitives, so null
	 * cannot be passed for them.
	 */
	SigninFailedDto unionStudentsMultiLessonBatchSign(long orgId, Long staffId, List<Long> lessonIds, List<SigninStatusDto> status, int rank);

	/**
	 * studentId narrows the lesson's sign-in log to one student.
	 */
	List<SignLogDto> getLessonSignLogStrs(Long orgId, Long lessonId, Long studentId);

}
