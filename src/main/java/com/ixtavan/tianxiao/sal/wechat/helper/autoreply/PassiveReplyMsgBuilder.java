/*
 * Builds the passive reply XML for text, image, voice and one-article news replies. Each value is
 * wrapped by cdata, and reply hands the fragment, the type and both user names to
 * WechatCryptUtils.encryptReply.
 */
package com.ixtavan.tianxiao.sal.wechat.helper.autoreply;

import static com.ixtavan.tianxiao.sal.wechat.helper.common.WechatCryptUtils.cdata;

import com.ixtavan.tianxiao.sal.wechat.helper.common.WechatCryptUtils;

/**
 * Passive replies (the answer to WeChat's post, in its encrypted envelope): from the account (fromUserName, its
 * user name) to the fan (toUserName, the openid).
 */
public final class PassiveReplyMsgBuilder {

    private PassiveReplyMsgBuilder() {
    }

    public static String textMsg(String fromUserName, String toUserName, String content) {
        return reply(fromUserName, toUserName, "text", "<Content>" + cdata(content) + "</Content>");
    }

    /**
     * The image and voice replies need a media id that WeChat already holds.
     */
    public static String imageMsg(String fromUserName, String toUserName, String mediaId) {
        return reply(fromUserName, toUserName, "image", "<Image><MediaId>" + cdata(mediaId) + "</MediaId></Image>");
    }

    public static String voiceMsg(String fromUserName, String toUserName, String mediaId) {
        return reply(fromUserName, toUserName, "voice", "<Voice><MediaId>" + cdata(mediaId) + "</MediaId></Voice>");
    }

    /** A news (link card) reply of one article. */
    public static String newsMsg(String fromUserName, String toUserName, String title, String description, String picUrl,
            String url) {
        // ArticleCount is fixed at 1 to match the single item element, and each of the four fields
        // goes through cdata.
        return reply(fromUserName, toUserName, "news", "<ArticleCount>1</ArticleCount><Articles><item><Title>"
                + cdata(title) + "</Title><Description>" + cdata(description) + "</Description><PicUrl>" + cdata(picUrl)
                + "</PicUrl><Url>" + cdata(url) + "</Url></item></Articles>");
    }

    /**
     * Passes toUserName first and fromUserName second, the reverse of this class's own parameter
     * order; swapping them would address the reply wrongly.
     */
    private static String reply(String fromUserName, String toUserName, String msgType, String body) {
        return WechatCryptUtils.encryptReply(toUserName, fromUserName, msgType, body);
    }
}
