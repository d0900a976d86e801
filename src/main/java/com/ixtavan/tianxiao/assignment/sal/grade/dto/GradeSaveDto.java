package com.ixtavan.tianxiao.assignment.sal.grade.dto;

import java.util.Date;

import lombok.Data;

/**
 * A grade to create (no gradeId) or to change.
 */
@Data
public class GradeSaveDto {

    private Long gradeId;
    private String name;
    private Date startTime;
    private Date endTime;
    private Integer needNotice;
    private Integer type;
}
