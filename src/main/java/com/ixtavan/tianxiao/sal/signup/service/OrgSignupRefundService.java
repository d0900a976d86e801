package com.ixtavan.tianxiao.sal.signup.service;

import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourse;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupRefund;

import java.util.List;
import java.util.Map;

/**
 * Refunds of signup orders (yunying.org_signup_refund); money in fen.
 */
public interface OrgSignupRefundService {

    /** One refund of a course of an order. */
    OrgSignupRefund saveRefund(Long orgId, Long signupPurchaseId, Long courseId, Long userId, Long refundMoney,
            Integer refundType, Integer cascadeId);

    /**
     * A refund spread over the student's signup courses of the course (only the order's when
     * signupPurchaseId is above 0), one record each.
     */
    List<OrgSignupRefund> saveRefund(List<OrgSignupCourse> signupCourses, Long orgId, Long signupPurchaseId,
            Long courseId, Long userId, Long refundMoney, Integer refundType, Integer cascadeId);

    /** Money refunded so far per "signupPurchaseId_courseId" of the student (and order, when above 0). */
    Map<String, Long> mapSignupRefund(Long orgId, Long signupPurchaseId, Long userId, Long courseId);
}
