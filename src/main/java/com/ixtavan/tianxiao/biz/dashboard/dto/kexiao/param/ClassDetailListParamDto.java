package com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.param;

import com.ixtavan.tianxiao.biz.dashboard.dto.kexiaov1.param.DashboardKexiaoParamDto;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The students of one class over a date window, optionally filtered by student name.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ClassDetailListParamDto extends DashboardKexiaoParamDto {
    private Long orgId;
    private Long classId;
    private String keyword;
}
