/*
 * Class-transfer detail request: a transfer class number plus the outgoing and incoming signup
 * purchase ids.
 */
package com.ixtavan.tianxiao.biz.dto.request;

import com.ixtavan.tianxiao.dto.BaseDto;

import lombok.Data;

@Data
public class TransferClassDetailRequest extends BaseDto {
    private Long transferClassNumber;
    private Long outSignupPurchaseId;
    private Long inSignupPurchaseId;
}
