package com.ixtavan.tianxiao.dto.signup;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Reply of pay.createTradePurchase.url: data holds the platform trade number.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class CreateTradePurchaseResponseDto extends PayResponseDto {

    private static final long serialVersionUID = -6201446853155387921L;

    private TradePurchaseDataDto data;
}
