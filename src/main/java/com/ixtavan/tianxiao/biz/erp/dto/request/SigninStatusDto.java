package com.ixtavan.tianxiao.biz.erp.dto.request;

import lombok.Data;

/**
 * A sign status of a batch sign (ErpSignInService; no caller reads its fields).
 */
@Data
public class SigninStatusDto {
}
