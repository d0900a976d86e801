package com.ixtavan.tianxiao.sal.wechat.api;

import com.ixtavan.tianxiao.dal.wechat.po.QRCodeScene;
import com.ixtavan.tianxiao.sal.wechat.dto.wechatmsg.event.WechatEventMessage;

/**
 * The reply to a fan who scanned (or followed through) a scene QR code.
 */
public interface WechatQrSceneHandler {

    /** The passive reply (encrypted XML, or "" for none). */
    String handle(QRCodeScene scene, WechatEventMessage message);
}
