/*
 * Carries the platform trade number from its snake_case JSON key, held here as a String.
 */
package com.ixtavan.tianxiao.dto.signup;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

/**
 * 平台交易流水号
 */
@Data
public class TradePurchaseDataDto {
    @JsonProperty("platform_trade_no")
    private String platformTradeNo;

}
