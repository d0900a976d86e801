package com.ixtavan.tianxiao.biz.dashboard.dto.kexiaov1.param;

import lombok.Data;

/**
 * Teacher search by name among the teachers of the org (or of the selected campus).
 */
@Data
public class TeacherSearchParamDto {
    private Long orgId;
    private Long selectedOrgId;
    private String teacherName;
    private Integer size;
}
