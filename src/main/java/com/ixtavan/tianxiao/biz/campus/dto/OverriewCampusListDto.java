package com.ixtavan.tianxiao.biz.campus.dto;

/**
 * Named by OverriewService, whose methods returning it have no caller in this program; it holds no
 * fields.
 */
public class OverriewCampusListDto {
}
