package com.ixtavan.tianxiao.biz.erp.dto.response;

import lombok.Data;

/**
 * A student's sign-in records (ErpSignInService; no caller reads its fields).
 */
@Data
public class StudentSigninRecordDto {
}
