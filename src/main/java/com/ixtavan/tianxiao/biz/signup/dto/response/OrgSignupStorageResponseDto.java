package com.ixtavan.tianxiao.biz.signup.dto.response;

/**
 * The pictures of a signup order; OrgSignupStorageService has no implementation.
 */
public class OrgSignupStorageResponseDto {
}
