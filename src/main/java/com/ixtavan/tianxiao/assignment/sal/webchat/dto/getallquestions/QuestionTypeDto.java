package com.ixtavan.tianxiao.assignment.sal.webchat.dto.getallquestions;

import java.util.List;

import lombok.Data;

/**
 * The questions of one question type.
 */
@Data
public class QuestionTypeDto {

    private Integer questionType;
    private String questionTypeStr;
    private List<QuestionsToAnswerDto> list;
}
