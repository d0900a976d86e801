package com.ixtavan.tianxiao.sal.wechat.dto.msgfromapp;

import lombok.Data;

/**
 * A message of an org's consultant to a consult user (who is a fan): msgT (dal.push.constant.MsgType) and
 * content; the fan's openid and account are filled in on sending.
 */
@Data
public class MessageDto {
    private Long msgId;
    private Integer orgId;
    private Long consultUserId;
    private Integer msgT;
    private MessageContentDto content;
    private String wechatOpenId;
    private String wechatAppid;
}
