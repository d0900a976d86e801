/*
 * Sends a stored subscribe or keyword reply as a customer-service message. ReplyContent.parse
 * decodes the stored media type and content, and send chooses the API call by media type.
 */
package com.ixtavan.tianxiao.sal.wechat.helper.autoreply;

import com.ixtavan.tianxiao.dal.wechat.po.OrgWechatReplyForKeyword;
import com.ixtavan.tianxiao.dal.wechat.po.OrgWechatReplyForSubscribe;
import com.ixtavan.tianxiao.sal.wechat.helper.sendmsg.customer.CustomerServiceApiCaller;

/**
 * The automatic replies sent as customer-service messages (for accounts allowed to: verified ones).
 */
public final class AutoReplyHelper {

    private AutoReplyHelper() {
    }

    /**
     * The reply must be non-null, since it is dereferenced before any check.
     */
    public static void sendSubscribeReply(String accessToken, String openId, OrgWechatReplyForSubscribe reply) {
        send(accessToken, openId, ReplyContent.parse(reply.getMediaType(), reply.getContent()));
    }

    public static void sendKeywordReply(String accessToken, String openId, OrgWechatReplyForKeyword reply) {
        send(accessToken, openId, ReplyContent.parse(reply.getMediaType(), reply.getContent()));
    }

    private static void send(String accessToken, String openId, ReplyContent content) {
        // parse returns null for an unknown media type, and then nothing is sent.
        if (content == null) {
            return;
        }
        switch (content.getMediaType()) {
        case CONTENT:
            CustomerServiceApiCaller.sendTextMsg(accessToken, openId, content.getText());
            break;
        case IMAGE:
            CustomerServiceApiCaller.sendImageMsg(accessToken, openId, content.getMediaId());
            break;
        case VOICE:
            CustomerServiceApiCaller.sendVoiceMsg(accessToken, openId, content.getMediaId());
            break;
        case NEWS:
            // A news material is sent as mpnews by its media id, a case the passive path cannot
            // answer.
            CustomerServiceApiCaller.sendMpNewsMsg(accessToken, openId, content.getMediaId());
            break;
        // Every other media type is sent as text holding an HTML anchor. For example, url "u" with
        // a blank note gives an anchor whose text is "u".
        default:
            CustomerServiceApiCaller.sendTextMsg(accessToken, openId, content.getLinkText());
            break;
        }
    }
}
