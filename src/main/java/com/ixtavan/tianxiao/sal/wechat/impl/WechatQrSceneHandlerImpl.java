/*
 * Answers WeChat events from scanned scene QR codes with the text of a passive reply, where an
 * empty string means no reply. handle logs each event, then replies only to a subscribe event sent
 * to an account stored in AuthorizerInfo, using the follow reply configured for that account's app
 * id.
 */
package com.ixtavan.tianxiao.sal.wechat.impl;

import com.ixtavan.tianxiao.dal.wechat.dao.AuthorizerInfoDao;
import com.ixtavan.tianxiao.dal.wechat.dao.OrgWechatReplyForSubscribeDao;
import com.ixtavan.tianxiao.dal.wechat.po.AuthorizerInfo;
import com.ixtavan.tianxiao.dal.wechat.po.QRCodeScene;
import com.ixtavan.tianxiao.sal.wechat.api.WechatQrSceneHandler;
import com.ixtavan.tianxiao.sal.wechat.constant.wechatmsg.WechatMsgEvent;
import com.ixtavan.tianxiao.sal.wechat.dto.wechatmsg.event.WechatEventMessage;
import com.ixtavan.tianxiao.sal.wechat.helper.autoreply.PassiveReplyMsgHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Scene QR codes: no kind of scene (bizType) has a reply of its own, so a follow through a scene code gets the
 * account's follow reply (passive) and a scan none; the scene is logged.
 */
@Service
public class WechatQrSceneHandlerImpl implements WechatQrSceneHandler {

    private static final Logger log = LoggerFactory.getLogger(WechatQrSceneHandlerImpl.class);

    @Autowired
    private AuthorizerInfoDao authorizerInfoDao;
    @Autowired
    private OrgWechatReplyForSubscribeDao replySubscribeDao;

    @Override
    public String handle(QRCodeScene scene, WechatEventMessage message) {
        log.info("wechat - qr scene - scene:{}, event:{}, openId:{}", scene, message.getEvent(), message.getFromUserName());
        // Any event other than SUBSCRIBE gets no reply.
        if (message.getEvent() != WechatMsgEvent.SUBSCRIBE) {
            return "";
        }
        // The ToUserName of an incoming event is the account's own user name, which is how its
        // AuthorizerInfo is found.
        AuthorizerInfo authorizerInfo = authorizerInfoDao.getByUserName(message.getToUserName());
        if (authorizerInfo == null) {
            return "";
        }
        String reply = PassiveReplyMsgHelper.getSubscribeReply(message.getToUserName(), message.getFromUserName(),
                replySubscribeDao.getByAppId(authorizerInfo.getAuthorizerAppId()));
        // The helper's NO_REPLY marker is turned into the empty string this method uses for no
        // reply.
        return PassiveReplyMsgHelper.NO_REPLY.equals(reply) ? "" : reply;
    }
}
