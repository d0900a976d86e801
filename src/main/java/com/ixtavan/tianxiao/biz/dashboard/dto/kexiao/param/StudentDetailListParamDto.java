package com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.param;

import com.ixtavan.tianxiao.biz.dashboard.dto.kexiaov1.param.DashboardKexiaoParamDto;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The classes of one student over a date window, optionally filtered by class name.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class StudentDetailListParamDto extends DashboardKexiaoParamDto {
    private Long orgId;
    private Long studentUserId;
    private String keyword;
}
