/*
 * Holds an audio chat message's URL, length, call id and storage id as a MsgContent.
 */
package com.ixtavan.tianxiao.dal.push.dto.content;

import lombok.Data;

/**
 * 
 * 数据类,对应数据库,客户端和服务端数据interface定义
 */
@Data
public class AudioMsgContent implements MsgContent {
    private String url;
    private int    len;
    private long   callId;
    private long   storageId;
}
