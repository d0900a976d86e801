/*
 * Declares recharge purchases built from course-fill requests, the matching update of an existing
 * student, and a shared per-order cap.
 */
package com.ixtavan.tianxiao.biz.service;

import com.ixtavan.tianxiao.biz.dto.response.SignupStudentDto;
import com.ixtavan.tianxiao.sal.signup.dto.request.FillCourseInfoRequestDto;
import com.ixtavan.tianxiao.sal.signup.dto.response.OrgSingupInfoDto;

public interface RechargeService {
    //单笔订单最大金额
    int MAX_SIGNUP_MONEY = 100000;

	OrgSingupInfoDto rechargePurchase(FillCourseInfoRequestDto fillRequest);

	/**
	 * 录入课时信息时修改老学员接口
	 * @param fillRequest
	 * @return
	 */
	SignupStudentDto updateStudent(FillCourseInfoRequestDto fillRequest);
}
