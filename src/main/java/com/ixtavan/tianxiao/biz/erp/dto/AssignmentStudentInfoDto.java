package com.ixtavan.tianxiao.biz.erp.dto;

import lombok.Data;

/**
 * A student as the assignment sub-system knows it; id is the student's user id.
 */
@Data
public class AssignmentStudentInfoDto {
    private Long id;
    private String name;
    private String mobile;
    private String headUrl;
}
