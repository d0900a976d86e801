/*
 * Describes one conflicting lesson: its id, course name, start and end times as numbers, and an
 * index.
 */
package com.ixtavan.tianxiao.biz.erp.dto.response;

import lombok.Data;

@Data
public class LessonConflictInfoDto {
    private Long lessonId; // 课节id
    private String courseName; // 课程名称
    private Long lessonStartTime; //开课时间
    private Long lessonEndTime; //结束时间
    private int index;

}
