package com.ixtavan.tianxiao.sal.wx.model;

import java.util.Date;

import lombok.Data;

/**
 * A live or video lesson of an online-school course as it is added or edited: a live lesson has its times, teacher
 * and the live type of its cloud room; a video lesson names the cloud video source (WxCloudSource id) it plays.
 */
@Data
public class WxCourseLessonDto {

    private Long orgId;
    private Long courseId;
    private Long lessonId;
    private String name;
    private Date startTime;
    private Date endTime;
    private Long teacherId;
    private Integer liveType;
    private Long sourceId;
}
