package com.ixtavan.tianxiao.sal.signup.dto.request;

/**
 * The filter of a signup order list, handed on to the exports of the ERP signup records.
 */
public class SingupListRequestDto {
}
