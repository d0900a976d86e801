/*
 * Lombok-generated data holder for an SMS key and two organisation identifiers.
 */
package com.ixtavan.tianxiao.sal.signup.dto.request;

import lombok.Data;

@Data
public class SignupOnlinePayPurchaseRequestDto {

    private String smsKey;

    private Long orgId;

    private Long orgNumber;

}
