package com.ixtavan.tianxiao.sal.wx.model;

import java.util.Date;

import lombok.Data;

/**
 * A video lesson with its cloud video: length in seconds, as the cloud reports it.
 */
@Data
public class WxVideoLessonView {

    private Long lessonId;
    private Long courseId;
    private String name;
    private Long sourceId;
    private String sourceName;
    private Integer length;
    private Date createTime;
}
