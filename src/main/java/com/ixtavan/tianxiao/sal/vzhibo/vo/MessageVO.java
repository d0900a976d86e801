package com.ixtavan.tianxiao.sal.vzhibo.vo;

import lombok.Data;

/** A live-lesson message as kept in Redis (JSON) and returned to readers. */
@Data
public class MessageVO {

    /** 1-based position in the lesson's Redis list, or the database id once persisted. */
    private long id;

    private String uniqueId;

    private Integer lessonId;

    private Integer areaType;

    private Integer msgType;

    private String content;

    private UploadInfo file;

    private String openId;

    private Long studentId;

    private String nickname;

    private String avatar;

    private Long createTime;

    private Integer isdel;

    private Integer studentStatus;
}
