package com.ixtavan.tianxiao.sal.course.service;

import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourse;

import java.util.Date;
import java.util.List;

/**
 * Creates and updates purchased sign-up courses, including rows imported from Excel.
 */
public interface OrgSignupCourseService {

	/**
	 * Produces a purchase id for an Excel-imported sign-up, taking the creation time as input.
	 */
	Long randomSignupPurchaseId4Excel(Date gmtCreate);

	/**
	 * 创建已购课程 
	 * @param orgId
	 * @param purchaseId
	 * @param course
	 * @param userId
	 * @param count
	 * @param price
	 * @param chargeUnit
	 * @return
	 */
	OrgSignupCourse saveOrgSignupCourseByExcel(Long orgId, Long purchaseId, OrgCourse course, Long userId, Integer count, Double price, Integer chargeUnit);

	/**
	 * 创建已购课程 
	 * @param orgId
	 * @param purchaseId
	 * @param course
	 * @param userId
	 * @param count
	 * @param price
	 * @return
	 */
	OrgSignupCourse saveOrgSignupCourseByExcel(Long orgId, Long purchaseId, OrgCourse course, Long userId, Integer count, Double price);

	/**
	 * 根据订单编号查询课程名称
	 * @param orgId 机构id
	 * @param orderId
	 * @return
	 */
	String getSignupCourseName(Long orgId, Long orderId);

	/**
	 * 保存已购课程
	 * @param orgSignupCourse
	 */
	void saveSignupCourse(OrgSignupCourse orgSignupCourse);

	/**
	 * 更新已购课程 在读课时数、剩余课时数
	 * @param signupCourseIds
	 */
	void updateSyncLessonCount(List<Long> signupCourseIds);
	
}
