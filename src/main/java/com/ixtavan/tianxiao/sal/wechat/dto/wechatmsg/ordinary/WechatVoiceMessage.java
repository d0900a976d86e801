package com.ixtavan.tianxiao.sal.wechat.dto.wechatmsg.ordinary;

import com.ixtavan.tianxiao.sal.wechat.constant.wechatmsg.WechatMsgType;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * A voice message: MediaId, Format (amr, speex) and, with speech recognition on, Recognition.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class WechatVoiceMessage extends WechatOrdinaryMessage {
    private String mediaId;
    private String format;
    private String recognition;

    public WechatVoiceMessage() {
        setMsgType(WechatMsgType.VOICE);
    }
}
