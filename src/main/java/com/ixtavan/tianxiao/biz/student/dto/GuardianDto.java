package com.ixtavan.tianxiao.biz.student.dto;

import lombok.Data;

/**
 * A guardian of a student (org_student_guardian_relevance).
 */
@Data
public class GuardianDto {
    private Long id;
    private Long studentId;
    private String name;
    private String mobile;
    private Integer relation;
}
