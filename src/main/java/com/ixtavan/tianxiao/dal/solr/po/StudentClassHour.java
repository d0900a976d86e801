package com.ixtavan.tianxiao.dal.solr.po;

import lombok.Data;

/**
 * A student's class hours in one class as the student index holds them (stu_lesson_ documents): lesson counts
 * and minutes.
 */
@Data
public class StudentClassHour {
    private Long userId;
    private Long courseId;
    private Integer totalCount = 0;
    private Integer finishCount = 0;
    /** Set when known apart from the counts (e.g. a contract with no lesson yet). */
    private Integer leftCount;
    private Long totalClassHour;
    private Long totalTime;
    private Long leftTime;
    private Long finishedTime;

    /** The lessons still to take: leftCount when set, else totalCount - finishCount. */
    public Integer getLeftCount() {
        return leftCount != null ? leftCount : totalCount - finishCount;
    }
}
