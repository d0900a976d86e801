package com.ixtavan.tianxiao.assignment.sal.grade.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * One student's score to add (no studentGradeId) or to change; also a row of an imported sheet.
 */
@Data
public class GradeStudentSaveDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer gradeId;
    private Integer studentGradeId;
    private String name;
    private String mobile;
    private String score;
    private String comment;
    private Integer rank;
}
