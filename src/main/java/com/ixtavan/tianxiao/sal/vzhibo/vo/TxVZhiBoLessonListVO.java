package com.ixtavan.tianxiao.sal.vzhibo.vo;

import java.util.Date;

import lombok.Data;

/** A lesson in a room's lesson list. */
@Data
public class TxVZhiBoLessonListVO {

    private Long id;

    private Integer orgId;

    private Integer orgNumber;

    private int roomId;

    private String name;

    private String avatar;

    private Long startTime;

    private Date createTime;

    private Integer hidden;

    private int status;

    private int studentCount;

    private String teacherName;

    /** TxVZhiBoLessonListTypeEnums.OWN when the caller owns the lesson. */
    private int ownType;

    private String detailUrl;

    private String liveUrl;
}
