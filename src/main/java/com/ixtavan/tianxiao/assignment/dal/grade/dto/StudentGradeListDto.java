package com.ixtavan.tianxiao.assignment.dal.grade.dto;

import java.util.Date;

import lombok.Data;

/**
 * A grade as a student sees it (id masked with MD5Utils.KL), or the grade's entry page before a
 * look-up (with the org's name and logo).
 */
@Data
public class StudentGradeListDto {
    private String id;
    private String name;
    private String score;
    private Date startTime;
    private Date endTime;
    private Integer type;
    private Integer needNotice;
    private String orgName;
    private String logo;
}
