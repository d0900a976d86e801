/*
 * Lombok @Data bean returning a signup refund's result, with generated accessors, equals, hashCode
 * and toString.
 */
package com.ixtavan.tianxiao.sal.organization.finance.dto;

import com.ixtavan.tianxiao.dto.BaseDto;

import java.util.Date;

import lombok.Data;

@Data
public class SignupRefundResponse extends BaseDto {

    private Long   signupPurchaseId;
    private Long   courseId;
    private Long   userId;
    private Date   refundTime;
    /**
     * These amounts are primitive, so unset values read 0.0 rather than null, unlike the request's
     * Double.
     */
    private double refundMoney;
    private double refundFee;
    private String remark;
    private Integer refundType;
}
