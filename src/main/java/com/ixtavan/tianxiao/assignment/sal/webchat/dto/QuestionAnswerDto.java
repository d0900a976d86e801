package com.ixtavan.tianxiao.assignment.sal.webchat.dto;

import java.util.List;

import lombok.Data;

/**
 * A student's answer to one question of a homework.
 */
@Data
public class QuestionAnswerDto {

    private Long homeworkStudentId;
    private Long questionId;
    private List<String> answer;
    private List<ImageDto> answerImage;
}
