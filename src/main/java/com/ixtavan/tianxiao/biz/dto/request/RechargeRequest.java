/*
 * Recharge request data: the student's id, name and mobile, a total price, and quick-charge and
 * signup purchase ids, on top of BaseDto.
 */
package com.ixtavan.tianxiao.biz.dto.request;

import com.ixtavan.tianxiao.dto.BaseDto;

import lombok.Data;

@Data
public class RechargeRequest extends BaseDto {
    private Long studentId;//学生id
    private String studentName;//学生Name
    private String studentMobile;//学生手机号
    private Long totalPrice;//充值金额
    private Long quickChargePurchaseId;//QuickChargePurchaseId
    private Long signupPurchaseId;//SignupPurchaseId
}
