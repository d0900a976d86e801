package com.ixtavan.tianxiao.biz.dashboard.dto.kexiaov1.param;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The teacher list (and its Excel download): the org or the selected campus, optionally one
 * teacher or a name filter.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class TeacherListParamDto extends DashboardKexiaoParamDto {
    private Long orgId;
    private Long selectedOrgId;
    private Long teacherId;
    private String teacherName;
}
