package com.ixtavan.tianxiao.assignment.sal.question.dto;

import lombok.Data;

/**
 * Filters of the question bank list; 0 or a negative value (a blank name) is not filtered on.
 */
@Data
public class QuestionSearchDto {

    private Long subjectId;
    private Long subjectTypeId;
    private Integer questionType;
    private Integer phase;
    private Integer status;
    private String name;
}
