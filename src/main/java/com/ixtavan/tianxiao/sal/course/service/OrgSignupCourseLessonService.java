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
	 * @param classId
	 * @param studentLessons
	 */
	void saveSignupCourseLessons(Long orgId, Long classId, Collection<OrgStudentLesson> studentLessons);
	
	/**
	 * 同上 
	 * @param orgId
	 * @param classId
	 * @param studentLessons
	 * @param orgSignupCourse
	 */
	void saveSignupCourseLessons(Long orgId, Long classId, Collection<OrgStudentLesson> studentLessons, OrgSignupCourse orgSignupCourse);

	/**
	 * 获取无法报名的课时
	 * @param orgId
	 * @param classId
	 * @param studentLessons
	 * @return
	 */
	List<OrgStudentLesson> getUnSignableList(Long orgId, Long classId, Collection<OrgStudentLesson> studentLessons);


	/**
	 * 更新课时时长
	 * @param orgId
	 * @param classLesson
	 */
	void updateLessonDuration(Long orgId, OrgClassLesson classLesson);


	/**
	 * Deletes the given class lessons of an organization.
	 */
	void deleteClassLessons(Long orgId, Collection<Long> lessonIds);


	/**
	 * Deletes the lessons of the given students (user ids) among the given class lessons of an
	 * organization.
	 */
	void deleteStudentLessons(Long orgId, Collection<Long> userIds, Collection<Long> lessonIds);

	/**
	 * 取消报名
	 * @param orgId
	 * @param lessonId
	 * @param userIds
	 */
	void cancelSign(Long orgId, Long lessonId, Collection<Long> userIds);
	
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
