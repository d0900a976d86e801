package com.ixtavan.tianxiao.sal.organization.todo.dto;

import lombok.Data;

/**
 * A staff account that can head classes, as the PC selection lists it.
 */
@Data
public class HeadTeacherRespDto {
    private Integer cascadeId;
    private String name;
    private String mobile;
    private String avatarUrl;
}
