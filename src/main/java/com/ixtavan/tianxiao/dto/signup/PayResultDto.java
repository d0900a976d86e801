package com.ixtavan.tianxiao.dto.signup;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import lombok.Data;

/**
 * Pay result of a signup purchase, bound to the pay service's snake_case keys.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class PayResultDto implements Serializable {

    private static final long serialVersionUID = -7430279129367180213L;

    @JsonProperty("purchase_id")
    private Long purchaseId;

    @JsonProperty("pay_status")
    private Integer payStatus;

    @JsonProperty("pay_money")
    private Double payMoney;
}
