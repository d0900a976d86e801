/*
 * Sends customer-service messages to one fan by posting JSON to message/custom/send with the
 * account's access token. Each public method builds only the part that depends on the message
 * type. send wraps that part as {"touser", "msgtype", <msgtype>: part}, so the part's key always
 * equals the msgtype value.
 */
package com.ixtavan.tianxiao.sal.wechat.helper.sendmsg.customer;

import com.alibaba.fastjson.JSONObject;
import com.ixtavan.tianxiao.sal.wechat.helper.common.WechatHttpHelper;

/**
 * WeChat's customer-service message API (message/custom/send): messages to a fan who wrote to the account in the
 * last 48 hours.
 */
public final class CustomerServiceApiCaller {

    private CustomerServiceApiCaller() {
    }

    public static void sendTextMsg(String accessToken, String openId, String content) {
        JSONObject text = new JSONObject();
        text.put("content", content);
        send(accessToken, openId, "text", text);
    }

    public static void sendImageMsg(String accessToken, String openId, String mediaId) {
        send(accessToken, openId, "image", media(mediaId));
    }

    public static void sendVoiceMsg(String accessToken, String openId, String mediaId) {
        send(accessToken, openId, "voice", media(mediaId));
    }

    /** A news material of the account (its media_id). */
    public static void sendMpNewsMsg(String accessToken, String openId, String mediaId) {
        send(accessToken, openId, "mpnews", media(mediaId));
    }

    /**
     * Image, voice and mpnews messages all use the same {"media_id": id} part.
     */
    private static JSONObject media(String mediaId) {
        JSONObject media = new JSONObject();
        media.put("media_id", mediaId);
        return media;
    }

    private static void send(String accessToken, String openId, String msgType, JSONObject content) {
        JSONObject body = new JSONObject();
        body.put("touser", openId);
        body.put("msgtype", msgType);
        // The content sits under the key named by msgtype, e.g. {"msgtype": "image", "image":
        // {"media_id": "..."}}.
        body.put(msgType, content);
        // The answer is not read here, so any error handling rests inside WechatHttpHelper.post.
        WechatHttpHelper.post(WechatHttpHelper.apiUrlWithToken("/cgi-bin/message/custom/send", accessToken),
                body.toJSONString());
    }
}
