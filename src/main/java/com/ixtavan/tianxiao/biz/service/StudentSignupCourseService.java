/*
 * Declares bulk signup-course operations for one org: checking a student's courses, saving or
 * supplementing course info, listing signups by class and user, and recording kexiao entries in
 * batch.
 */
package com.ixtavan.tianxiao.biz.service;

import com.ixtavan.tianxiao.sal.course.dto.SupplementCourseInfoDto;
import com.ixtavan.tianxiao.sal.course.dto.request.StudentKexiaoInfoReq;
import com.ixtavan.tianxiao.sal.course.dto.response.AddInfoResponseDto;
import com.ixtavan.tianxiao.sal.course.dto.response.CourseSignupInfoDto;
import com.ixtavan.tianxiao.sal.course.dto.response.StudentSignupInfoDto;
import com.ixtavan.tianxiao.sal.signup.dto.AddSignupInfoDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Collection;
import java.util.List;

public interface StudentSignupCourseService {

	/**
	 * One call checks several courses.
	 */
	List<StudentSignupInfoDto> checkInfo(Long orgId, Long studentId, List<Long> courseIds);

	List<AddInfoResponseDto> saveOrUpdateSignupCourse(Long orgId, Long cascadeId, List<AddSignupInfoDto> courseInfo);

	/**
	 * cascadeId is an Integer here and in batchSaveKexiaoInfo, but a Long in
	 * saveOrUpdateSignupCourse, so callers may need to convert between them.
	 */
	List<AddInfoResponseDto> addCourseInfo(Long orgId, Integer cascadeId, List<SupplementCourseInfoDto> courseInfo);

	/**
	 * Takes collections of class ids and user ids, so one call can cover many of each.
	 */
	List<StudentSignupInfoDto> getStudentSignupInfoDtoList(Long orgId, Collection<Long> classIds, Collection<Long> userIds, Integer supplement, PageDto pageDto);

	List<CourseSignupInfoDto> getCourseSignupInfoDtoList(Long orgId, Collection<Long> classIds, PageDto pageDto);

	void batchSaveKexiaoInfo(Long orgId, Integer cascadeId, List<StudentKexiaoInfoReq> kexiaoInfos);

}
