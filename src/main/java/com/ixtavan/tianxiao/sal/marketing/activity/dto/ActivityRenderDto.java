package com.ixtavan.tianxiao.sal.marketing.activity.dto;

/**
 * The page of a common activity. Its one user, biz.marketing's BizActivityService, has no
 * implementation and no caller, so nothing fills or reads it.
 */
public class ActivityRenderDto {
}
