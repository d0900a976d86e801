package com.ixtavan.tianxiao.biz.erp.dto.response;

import lombok.Data;

/**
 * A sign log line of a student in a lesson (ErpSignInService; no caller reads its fields).
 */
@Data
public class SignLogDto {
}
