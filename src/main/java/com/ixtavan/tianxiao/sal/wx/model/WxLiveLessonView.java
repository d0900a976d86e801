package com.ixtavan.tianxiao.sal.wx.model;

import java.util.Date;

import lombok.Data;

/**
 * A live lesson with its cloud room; roomStatus: 1 not begun, 2 live, 3 ended (as WxLiveRoomQueryDto counts them).
 */
@Data
public class WxLiveLessonView {

    private Long lessonId;
    private Long courseId;
    private Long roomId;
    private String name;
    private Date startTime;
    private Date endTime;
    private Long teacherId;
    private Integer playBack;
    private Long userCount;
    private Integer roomStatus;
}
