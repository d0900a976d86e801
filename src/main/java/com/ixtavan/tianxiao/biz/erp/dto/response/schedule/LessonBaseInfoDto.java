package com.ixtavan.tianxiao.biz.erp.dto.response.schedule;

import lombok.Data;

/**
 * Base info of one lesson: course, room, teacher and time (epoch millis and HH:mm).
 */
@Data
public class LessonBaseInfoDto {

    private Long lessonId;
    private Long courseId;
    private String courseName;
    private Long roomId;
    private String roomName;
    private Long teacherId;
    private String teacherName;
    private Long startTime;
    private String startTimeStr;
    private Long endTime;
    private String endTimeStr;
    private Integer dayOfWeek;
    private String duration;
    /** e.g. "7月1日 星期三" */
    private String time;
}
