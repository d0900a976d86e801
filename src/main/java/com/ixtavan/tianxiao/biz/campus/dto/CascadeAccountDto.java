package com.ixtavan.tianxiao.biz.campus.dto;

/**
 * Named by RuleService.getCascadeAccount, which has no implementation and no caller in this program; it holds no
 * fields.
 */
public class CascadeAccountDto {
}
