/*
 * Lombok bean carrying one student's grade result; the score is kept as text, not a number.
 */
package com.ixtavan.tianxiao.assignment.sal.thirdpart.dto;

import lombok.Data;

@Data
public class GradeMessageDto {
    private Long orgId;
    private String studentName;
    private String score;
    private String gradeName;
    private Long studentId;
    private Long gradeStudentId;

}
