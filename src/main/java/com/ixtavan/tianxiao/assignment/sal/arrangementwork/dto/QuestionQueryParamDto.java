package com.ixtavan.tianxiao.assignment.sal.arrangementwork.dto;

import lombok.Data;

/**
 * Filters of the question picker; key is part of the question text.
 */
@Data
public class QuestionQueryParamDto {

    private Long subjectId;
    private Long subjectTypeId;
    private Integer questionType;
    private Integer phase;
    private String key;
}
