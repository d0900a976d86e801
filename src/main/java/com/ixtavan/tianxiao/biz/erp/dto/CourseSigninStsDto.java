package com.ixtavan.tianxiao.biz.erp.dto;

import lombok.Data;

/**
 * Sign-in figures of a student's courses (ErpSignInService; no caller reads its fields).
 */
@Data
public class CourseSigninStsDto {
}
