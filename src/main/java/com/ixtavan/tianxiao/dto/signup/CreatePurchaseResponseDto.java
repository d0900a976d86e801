/*
 * Response body for creating a purchase. It inherits the common pay-response fields and adds a
 * data object whose snake_case JSON keys map to the purchase id, total price, platform trade
 * number and payment URL.
 */
package com.ixtavan.tianxiao.dto.signup;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class CreatePurchaseResponseDto extends PayResponseDto {
    private static final long serialVersionUID = -5189528719656077446L;
    /**
     * Nested payload. Lombok's generated getter and setter expose it alongside the inherited
     * fields.
     */
    private CreatePurchaseData data;

    @Data
    public class CreatePurchaseData {
        @JsonProperty("purchase_id")
        private Long    purchaseId;

        @JsonProperty("total_prices")
        private Double  totalPrices;

        @JsonProperty("platform_trade_no")
        private Long    platformTradeNo;

        @JsonProperty("pay_url")
        private String  payUrl;
    }
}
