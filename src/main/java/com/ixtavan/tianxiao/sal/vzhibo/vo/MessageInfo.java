package com.ixtavan.tianxiao.sal.vzhibo.vo;

import lombok.Data;

/** A message as sent to TxVZhiBoMessageService.send: by the org (orgId, txCascadeId) or by a student (openId). */
@Data
public class MessageInfo {

    private Integer lessonId;

    private Integer areaType;

    private Integer msgType;

    private String content;

    private UploadInfo file;

    private Integer orgId;

    private Integer txCascadeId;

    private String openId;
}
