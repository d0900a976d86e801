package com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.param;

import com.ixtavan.tianxiao.biz.dashboard.dto.kexiaov1.param.DashboardKexiaoParamDto;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The classes of one campus over a date window, optionally filtered by class name, course types,
 * charge type and charge unit.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class OrgDetailClassListParamDto extends DashboardKexiaoParamDto {
    private Long orgId;
    private String keyword;
    private List<Integer> courseTypeList;
    private Integer chargeType;
    private Integer chargeUnit;

    /** True when any filter is given. */
    public boolean conditionQuery() {
        return StringUtils.isNotBlank(keyword) || (courseTypeList != null && !courseTypeList.isEmpty()) || chargeType != null
                || chargeUnit != null;
    }
}
