package com.ixtavan.tianxiao.sal.comment.dto;

import java.util.Date;

import lombok.Data;

/**
 * A lesson of a class with the number of its students still waiting for a teacher comment.
 */
@Data
public class LessonBasicDto {
    private Long classId;
    private Long lessonId;
    private Integer index;
    private Date startTime;
    private Date endTime;
    private Integer leftCount;
}
