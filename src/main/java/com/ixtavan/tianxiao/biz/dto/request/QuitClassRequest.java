package com.ixtavan.tianxiao.biz.dto.request;

import com.ixtavan.tianxiao.sal.organization.finance.dto.SignupRefundRequest;

import lombok.Data;

/**
 * Generated equality ignores the fields inherited from SignupRefundRequest.
 */
@Data
public class QuitClassRequest extends SignupRefundRequest {
    //继承SignupRefundRequest，并增加以下几个字段：
    private Long signupPurchaseId;
    private Long userId;
    private Long courseId;
    private Double refundMoney;
    private Integer refundType;
    private Integer cascadeId;
    private Integer confirmRefund;

    /**
     * Fills only userId, courseId (taken from classId), refundType, refundMoney and cascadeId, which is
     * always 0; every other field stays null.
     */
    public static QuitClassRequest buildByClassId(Long classId, Long userId, Integer refundType, Double refundMoney){
        QuitClassRequest quitClassRequest = new QuitClassRequest();
        quitClassRequest.setUserId(userId);
        quitClassRequest.setCourseId(classId);
        quitClassRequest.setRefundType(refundType);
        quitClassRequest.setRefundMoney(refundMoney);
        quitClassRequest.setCascadeId(0);
        return quitClassRequest;
    }
}
