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
    private int totalCount;
    private int finishCount;
    private Long totalClassHour;
    private Long totalTime;
    private Long leftTime;
    private Long finishedTime;

    /** The lessons still to take. */
    public int getLeftCount() {
        return totalCount - finishCount;
    }
}
