package com.ixtavan.tianxiao.dal.push.dto.content;

/**
 * 
 * 聊天消息类
 */
public interface MsgContent {

}
