package com.ixtavan.tianxiao.sal.signup.service;

import com.ixtavan.tianxiao.sal.signup.dto.SignupRefundStorageDto;

import java.util.List;

/**
 * Pictures and remark attached to a refund (yunying.tx_signup_refund_storage).
 */
public interface SignupRefundStorageService {

    List<SignupRefundStorageDto> getSignupRefundStorages(Long orgId, Long refundId, Long productId, Long productType);
}
