package com.ixtavan.tianxiao.sal.course.service;

import com.ixtavan.tianxiao.dal.org.po.OrgClassLesson;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentLesson;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourse;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Keeps the link between purchased sign-up courses and student lessons, and checks it against
 * lesson data.
 */
public interface OrgSignupCourseLessonService {

	/**
	 * 保存已购课程和课时的关系
	 * @param orgId
	 * @param signupCourseId
	 * @param lessons
	 */
	void saveSignupCourseLessons(Long orgId, Long signupCourseId, Collection<OrgStudentLesson> lessons);
	
	/**
	 * 同上 
	 * @param orgId
	 * @param signupCourseId
	 * @param lessons
	 * @param signupCourse
	 */
	void saveSignupCourseLessons(Long orgId, Long signupCourseId, Collection<OrgStudentLesson> lessons, OrgSignupCourse signupCourse);

	/**
	 * 获取无法报名的课时
	 * @param orgId
	 * @param signupCourseId
	 * @param lessons
	 * @return
	 */
	List<OrgStudentLesson> getUnSignableList(Long orgId, Long signupCourseId, Collection<OrgStudentLesson> lessons);


	/**
	 * 更新课时时长
	 * @param orgId
	 * @param classLesson
	 */
	void updateLessonDuration(Long orgId, OrgClassLesson classLesson);


	/**
	 * Deletes the given class lessons of an organization.
	 */
	void deleteClassLessons(Long orgId, Collection<Long> classLessonIds);


	/**
	 * Deletes lessons of an organization, identified either by class lesson ids or by student
	 * lesson ids.
	 */
	void deleteStudentLessons(Long orgId, Collection<Long> classLessonIds, Collection<Long> studentLessonIds);

	/**
	 * 取消报名
	 * @param orgId
	 * @param signupCourseId
	 * @param lessonIds
	 */
	void cancelSign(Long orgId, Long signupCourseId, Collection<Long> lessonIds);
	
	/**
	 * 同步历史数据
	 * @param orgId
	 */
	void syncHistoryData(final Long orgId);

	/**
	 * 校验数据
	 * @param orgId
	 */
	void validateData(final Long orgId);

	/**
	 * Checks lesson types for one organization.
	 */
	void validateLessonType(final Long orgId);
	
	/**
	 * Checks cancellation data of an organization within the given begin and end times.
	 */
	void validateCancelData(Long orgId, Date beginTime, Date endTime);
}
