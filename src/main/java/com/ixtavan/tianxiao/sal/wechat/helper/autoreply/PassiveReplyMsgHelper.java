/*
 * Turns a stored subscribe or keyword reply into the encrypted passive reply that answers WeChat's
 * post. It falls back to NO_REPLY when the reply is null, its media type is unknown, or it is a
 * news material.
 */
package com.ixtavan.tianxiao.sal.wechat.helper.autoreply;

import com.ixtavan.tianxiao.dal.wechat.po.OrgWechatReplyForKeyword;
import com.ixtavan.tianxiao.dal.wechat.po.OrgWechatReplyForSubscribe;

/**
 * The automatic replies as passive replies; "success" (WeChat's "no reply") when there is none.
 */
public final class PassiveReplyMsgHelper {

    /**
     * The body returned to WeChat when no message should go back to the fan.
     */
    public static final String NO_REPLY = "success";

    private PassiveReplyMsgHelper() {
    }

    public static String getSubscribeReply(String fromUserName, String toUserName, OrgWechatReplyForSubscribe reply) {
        // Unlike AutoReplyHelper, a null reply is allowed here and gives NO_REPLY.
        return reply == null ? NO_REPLY : reply(fromUserName, toUserName, ReplyContent.parse(reply.getMediaType(), reply.getContent()));
    }

    public static String getKeywordReply(String fromUserName, String toUserName, OrgWechatReplyForKeyword reply) {
        return reply == null ? NO_REPLY : reply(fromUserName, toUserName, ReplyContent.parse(reply.getMediaType(), reply.getContent()));
    }

    private static String reply(String fromUserName, String toUserName, ReplyContent content) {
        // parse returns null for an unknown media type.
        if (content == null) {
            return NO_REPLY;
        }
        switch (content.getMediaType()) {
        case CONTENT:
            return PassiveReplyMsgBuilder.textMsg(fromUserName, toUserName, content.getText());
        case IMAGE:
            return PassiveReplyMsgBuilder.imageMsg(fromUserName, toUserName, content.getMediaId());
        case VOICE:
            return PassiveReplyMsgBuilder.voiceMsg(fromUserName, toUserName, content.getMediaId());
        case NEWS:
            // a news material can not be a passive reply
            return NO_REPLY;
        // Any other media type becomes a text reply holding an HTML anchor, whose text is the
        // note, or the url when the note is blank.
        default:
            return PassiveReplyMsgBuilder.textMsg(fromUserName, toUserName, content.getLinkText());
        }
    }
}
