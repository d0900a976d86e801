/*
 * Plain Lombok @Data holder of one course's weekly comment totals, with week start, week end and
 * sync date each kept as both Long and String.
 */
package com.ixtavan.tianxiao.sal.elastic.dto;

import lombok.Data;

@Data
public class CourseCommentStatistic {

    private Long orgId;
    private Long courseId;
    private Integer isDel;
    private Long weekStart;
    private String weekStartStr;
    private Long weekEnd;
    private String weekEndStr;
    private Long syncDate;
    private String syncDateStr;
    /**
     * Being a Long, avgScore cannot hold a fractional average.
     */
    private Long avgScore;
    private Long lessonCount;
    private Long studentCommentCountSum;
    private Long studentCountSum;
    private Long studentTotalScoreSum;
    private Long teacherCommentCountSum;
}
