package com.ixtavan.tianxiao.sal.signup.dto.response;

import lombok.Data;

/**
 * The times card of a signup order, as order lists show it.
 */
@Data
public class TimesCardDto {
    /** PurchaseTimescardStatus code */
    private Integer status;
}
