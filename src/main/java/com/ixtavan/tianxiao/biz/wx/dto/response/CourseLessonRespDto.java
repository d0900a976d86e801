package com.ixtavan.tianxiao.biz.wx.dto.response;

import java.util.Date;

import lombok.Data;

/**
 * One lesson of "my courses" (live lessons, or the first lesson of each video course).
 */
@Data
public class CourseLessonRespDto {
    private Integer courseType;
    private Long courseId;
    private String courseName;
    private Long coverId;
    private String coverUrl;
    private Long lessonId;
    private String lessonName;
    private String groupName;
    private Integer count;
    private String teacherName;
    private Date start;
    private Date end;
    /** minutes */
    private Integer duration;
    private Integer roomStatus;
    private Integer playBack;
}
