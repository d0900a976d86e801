/*
 * JSON payload that pairs a platform trade number with a purchase id, both read from snake_case
 * keys as Long values.
 */
package com.ixtavan.tianxiao.dto.signup;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class QueryTradeNoDataDto {
    @JsonProperty("platform_trade_no")
    private Long platformTradeNo;
    
    @JsonProperty("pro_purchase_id")
    private Long proPurchaseId;
}
