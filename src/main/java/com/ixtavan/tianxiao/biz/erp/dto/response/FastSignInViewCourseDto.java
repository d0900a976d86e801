package com.ixtavan.tianxiao.biz.erp.dto.response;

import lombok.Data;

/**
 * A course or student found by the fast sign-in search (ErpSignInService; no caller reads its fields).
 */
@Data
public class FastSignInViewCourseDto {
}
