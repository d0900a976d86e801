package com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.param;

import com.ixtavan.tianxiao.biz.dashboard.dto.kexiaov1.param.DashboardKexiaoParamDto;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The campuses of a main org (or one campus when orgId is set) over a date window.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class AllOrgListParamDto extends DashboardKexiaoParamDto {
    private Long mainOrgId;
    private Long orgId;
}
