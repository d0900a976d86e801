package com.ixtavan.tianxiao.assignment.sal.arrangementwork.dto;

import lombok.Data;

/**
 * A chosen question and its score in the paper.
 */
@Data
public class QuestionIdAndScoreDto {

    private Long id;
    private Float score;
}
