/*
 * Holds one entry of a homework list response, with the homework and student-record ids, class,
 * completion status, scores and start status. Lombok @Data generates the accessors.
 */
package com.ixtavan.tianxiao.assignment.dal.homework.dto;

import lombok.Data;

@Data
public class HomeworkListRespDto {

    private long homeworkId;

    private long homeworkStudentId;

    private String name;

    private int count;

    private long latestTime;
    /* 班级ID */
    private long classId;
    /* 完成状态 */
    private int status;
    /* 成绩 */
    private float score;
    /* 订正成绩 */
    private float correctScore;

    private Integer startStatus;

}
