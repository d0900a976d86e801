package com.ixtavan.tianxiao.biz.erp.dto;

import java.util.List;

import lombok.Data;

/**
 * A class of a teacher with its students.
 */
@Data
public class AssignmentClassStudentDto {
    private Long id;
    private Long orgId;
    private String name;
    private Integer count;
    private List<AssignmentStudentInfoDto> students;
}
