package com.ixtavan.tianxiao.assignment.sal.arrangementwork.dto;

import lombok.Data;

/**
 * How many questions of one question type a paper holds.
 */
@Data
public class QuestionOverviewDto {

    private Integer type;
    private Integer count;
    private String desc;
}
