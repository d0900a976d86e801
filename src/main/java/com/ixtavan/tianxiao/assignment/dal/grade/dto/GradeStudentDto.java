package com.ixtavan.tianxiao.assignment.dal.grade.dto;

import java.util.Date;

import lombok.Data;

/**
 * A row of a grade's student list (teacher side): the student's score with name and mobile.
 */
@Data
public class GradeStudentDto {
    private Integer studentGradeId;
    private String name;
    private String mobile;
    private String score;
    private Long rank;
    private String comment;
    private Integer studentGradeStatus;
    private Date searchTime;
}
