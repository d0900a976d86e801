package com.ixtavan.tianxiao.assignment.sal.webchat.dto;

import java.util.Date;

import lombok.Data;

/**
 * The start page of an exam: status -1 before the publish time, 1 from then on.
 */
@Data
public class ReadyExamDto {

    private String examName;
    private Integer examTime;
    private Integer status;
    private Date startTime;
}
