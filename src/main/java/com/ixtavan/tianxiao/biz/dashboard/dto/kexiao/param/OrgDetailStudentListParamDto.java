package com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.param;

import com.ixtavan.tianxiao.biz.dashboard.dto.kexiaov1.param.DashboardKexiaoParamDto;

import org.apache.commons.lang3.StringUtils;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The students of one campus over a date window, optionally filtered by student name.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class OrgDetailStudentListParamDto extends DashboardKexiaoParamDto {
    private Long orgId;
    private String keyword;

    /** True when a keyword is given. */
    public boolean conditionQuery() {
        return StringUtils.isNotBlank(keyword);
    }
}
