package com.ixtavan.tianxiao.sal.vzhibo.vo;

import lombok.Data;

/** A notice pushed over the websocket server to the devices of a lesson (a new message, a recall, the audience count). */
@Data
public class WsBaseMessage {

    private Integer msgType;

    private Long id;

    private String uniqueId;

    private Integer lessonId;

    private Integer areaType;

    private String content;

    private Long studentCount;
}
