package com.ixtavan.tianxiao.sal.signup.dto;

import lombok.Data;

/**
 * A picture attached to a refund, with the refund's remark (yunying.tx_signup_refund_storage).
 */
@Data
public class SignupRefundStorageDto {
    private Long id;
    private Long refundId;
    private Long storageId;
    private String remark;
}
