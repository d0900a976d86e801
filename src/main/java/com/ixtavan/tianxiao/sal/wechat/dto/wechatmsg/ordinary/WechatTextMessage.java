/*
 * Holds a fan's text message.
 */
package com.ixtavan.tianxiao.sal.wechat.dto.wechatmsg.ordinary;

import com.ixtavan.tianxiao.sal.wechat.constant.wechatmsg.WechatMsgType;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class WechatTextMessage extends WechatOrdinaryMessage {
    private String content;

    public WechatTextMessage() {
        setMsgType(WechatMsgType.TEXT);
    }

    /**
     * Chains to the no-arg constructor so the TEXT type is set before the content.
     */
    public WechatTextMessage(String content) {
        this();
        this.content = content;
    }
}
