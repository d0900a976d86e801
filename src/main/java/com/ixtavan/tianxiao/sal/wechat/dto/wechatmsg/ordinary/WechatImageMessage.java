/*
 * Holds an incoming picture with its link and media id.
 */
package com.ixtavan.tianxiao.sal.wechat.dto.wechatmsg.ordinary;

import com.ixtavan.tianxiao.sal.wechat.constant.wechatmsg.WechatMsgType;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * A picture: PicUrl and the temporary material's MediaId.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class WechatImageMessage extends WechatOrdinaryMessage {
    private String picUrl;
    private String mediaId;

    /**
     * Sets IMAGE so code that switches on the message type can route this object without checking
     * its class.
     */
    public WechatImageMessage() {
        setMsgType(WechatMsgType.IMAGE);
    }
}
