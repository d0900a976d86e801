package com.ixtavan.tianxiao.assignment.sal.webchat.dto.getallquestions;

import java.util.List;

import lombok.Data;

/**
 * A student's homework with its questions grouped by type: full and scored points, right answers, times in ms.
 */
@Data
public class HomeworkStudentInfoDto {

    private Long homeworkId;
    private Long homeworkStudentId;
    private String name;
    private Integer status;
    private Integer totalNum;
    private Integer rightNum;
    private Float score;
    private Float correctScore;
    private Integer examTime;
    private Long lastedTime;
    private Long consumeTime;
    private List<QuestionTypeDto> questionTypes;
    private List<QuestionDetailDto> questions;
}
