package com.ixtavan.tianxiao.biz.dashboard.dto.kexiaov1.param;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * One class's detail page for one teacher.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ClassDetailParamDto extends DashboardKexiaoParamDto {
    private Long classId;
    private Long teacherId;
}
