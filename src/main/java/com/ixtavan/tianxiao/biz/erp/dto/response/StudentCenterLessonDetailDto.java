/*
 * Carries one lesson's details for a student view: lesson, times, teacher, room, sign-in status
 * and remark, student name and avatar, comment flag and completion flag.
 */
package com.ixtavan.tianxiao.biz.erp.dto.response;

import com.ixtavan.tianxiao.dto.BaseDto;

import java.util.Date;

import lombok.Data;

@Data
public class StudentCenterLessonDetailDto extends BaseDto {
    private Long lessonId;
    private String lessonName;
    private int index;
    private Date startTime;
    private Date endTime;
    private Long teacherId;
    private String teacherName;
    private Long roomId;
    private String roomName;
    private String beginTimeStr;
    private String endTimeStr;
    private int signStatus;
    private String signStatusStr;
    /**
     * Starts as an empty string, so getSignRemark returns non-null even when no remark is set.
     */
    private String signRemark="";
    private String studentAvatarUrl;
    private String studentName;
    private Boolean hasComment;
    private Integer isOver = 0;        //0就是未结课
}
