/*
 * Carries one scheduled lesson's display data: course, time span, teacher, room, head counts,
 * status and conflict details, with Lombok generating accessors, equals, hashCode and toString
 * from every field.
 */
package com.ixtavan.tianxiao.biz.erp.dto.response.schedule;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@ToString
@EqualsAndHashCode
public class LessonScheduleInfoDto {
    private Long lessonId;
    private String lessonName;
    private Long courseId;
    private String courseName;
    private Long startTime;
    private Long endTime;
    private String teacherName;
    private Long teacherId;
    private Long roomId;
    private String roomName;
    private int studentCount;
    /**
     * Boxed, so an unknown capacity stays null, while the primitive int fields default to 0 when
     * never set.
     */
    private Integer roomCapacity;
    private ConflictInfoDto conflictInfo;
    private int lessonStatus;
    private int isConflict;// 是否冲突
    private int index;// 颜色索引;从0开始为第一行，序递增
    private int finishedLessons;//已完成的课节数
    private int totalStudents;//排课总人数
    private int courseType;//课程类型(0：一对一课，1：公开课程，2：班课 3:VIP课)
    private int studentStatus;//课节关系状态

}
