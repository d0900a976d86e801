package com.ixtavan.tianxiao.sal.wechat.dto.wechatmsg;

import com.ixtavan.tianxiao.sal.wechat.constant.wechatmsg.WechatMsgType;

import java.util.Date;

import lombok.Data;

/**
 * A message WeChat posts for an account (decrypted XML): ToUserName the account's user name, FromUserName the
 * fan's openid, CreateTime, MsgType.
 */
@Data
public abstract class WechatAbstractMessage {
    private String toUserName;
    private String fromUserName;
    private Date createTime;
    private WechatMsgType msgType;
}
