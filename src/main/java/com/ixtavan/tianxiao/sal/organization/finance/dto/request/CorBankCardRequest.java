/*
 * Pairs an organization id with its corporate bank card details; Lombok generates the accessors.
 */
package com.ixtavan.tianxiao.sal.organization.finance.dto.request;

import com.ixtavan.tianxiao.dto.BaseDto;

import lombok.Data;

@Data
public class CorBankCardRequest extends BaseDto {
    private Long orgId;
    private CorCardInfoDto cardInfo;
}
