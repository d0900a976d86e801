package com.ixtavan.tianxiao.sal.signup.service;

import com.ixtavan.tianxiao.dal.signup.po.OrgSignupInfo;
import com.ixtavan.tianxiao.sal.signup.dto.request.FillCourseInfoRequestDto;
import com.ixtavan.tianxiao.sal.signup.dto.response.OrgSingupInfoDto;

import java.math.BigDecimal;

/**
 * Signup orders (yunying.org_signup_info with their org_signup_course rows): created before payment
 * (FRONTED) or completed after a POS payment, paid, cancelled, deleted. Amounts in the database are in
 * fen, in the dtos in yuan.
 */
public interface SignupService {

    BigDecimal HUNDRED = new BigDecimal(100);

    OrgSingupInfoDto signUp(FillCourseInfoRequestDto fillCourseInfoRequestDto);

    /** The user id of the signup's student (by student id, else by mobile), 0 when there is none. */
    Long getStudent(FillCourseInfoRequestDto fillCourseInfoRequestDto);

    /** The org's order, or null. */
    OrgSignupInfo getByPurchaseId(Long orgId, Long signupPurchaseId);

    /** The org's order with its courses, or null. */
    OrgSingupInfoDto detailByPurchaseId(Long orgId, Long signupPurchaseId);

    /** Whether the pay service has the order paid; a newly paid order is completed. */
    boolean isPurchaseSucce(Long signupPurchaseId, Long orgId, Integer cascadeId);

    /** Completes the order as paid by payType: courses paid, students in their classes, card or recharge valid. */
    void signupSuccess(Long orgId, Long signupPurchaseId, Integer payType, Integer refundType);

    /** Moves money (fen) of the student's balance into (SIGNUP_PAY) or out of (PAY_CANCEL) the unpaid order. */
    OrgSignupInfo changeSignupStudentPrice(Long orgId, Long signupPurchaseId, Integer opType, Long money);

    /** Cancels an unpaid order with its courses, card, recharge and transfer. */
    void cancelSignupInfo(Long signupPurchaseId, Long orgId);

    void delSignupInfo(Long signupPurchaseId, Long orgId);
}
