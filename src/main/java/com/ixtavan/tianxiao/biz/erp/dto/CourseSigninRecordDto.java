package com.ixtavan.tianxiao.biz.erp.dto;

import lombok.Data;

/**
 * Sign-in timeline of a student's courses (ErpSignInService; no caller reads its fields).
 */
@Data
public class CourseSigninRecordDto {
}
