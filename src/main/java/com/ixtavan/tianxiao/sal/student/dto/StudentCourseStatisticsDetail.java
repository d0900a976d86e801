/*
 * Carries a student's lesson-count and hour totals, plus a per-class breakdown list whose entries
 * reuse those same counter fields by subclassing. Lombok's @Data generates the accessors.
 * getInstance fills only the counters from a StudentClassHour, so the caller must set the names,
 * mobile and flags afterwards.
 */
package com.ixtavan.tianxiao.sal.student.dto;

import com.ixtavan.tianxiao.dal.solr.po.StudentClassHour;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class StudentCourseStatisticsDetail {

    private String username;
    private String mobile;
    private long userId;

    private long finishedTimes;
    private int totalTimes;
    private long finishedHour;
    private long totalHour;
    private boolean hasLesson;
    private String timesStr;
    private String hourStr;
    private boolean isComplete = true;

    private List<StudentCourseTime> courseTimeList = new ArrayList<>();


    @Data
    public static class StudentCourseTime extends StudentCourseStatisticsDetail {
        private String className;
        private String classHeader = "未分配";
        private String teacherName = "未分配";

        /**
         * Copies only the four counters, and the finish count is unboxed, so a null finish count
         * in the record throws here.
         */
        public static StudentCourseTime getInstance(StudentClassHour classHour) {
            StudentCourseTime courseTime = new StudentCourseTime();
            courseTime.setTotalHour(classHour.getTotalTime());
            courseTime.setFinishedHour(classHour.getFinishedTime());
            courseTime.setFinishedTimes(classHour.getFinishCount().intValue());
            courseTime.setTotalTimes(classHour.getTotalCount());
            return courseTime;
        }
    }
}
