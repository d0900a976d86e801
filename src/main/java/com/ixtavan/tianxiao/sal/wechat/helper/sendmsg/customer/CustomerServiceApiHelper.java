/*
 * Passes text, image and voice customer-service messages unchanged to CustomerServiceApiCaller; it
 * offers no mpnews send.
 */
package com.ixtavan.tianxiao.sal.wechat.helper.sendmsg.customer;

/**
 * The customer-service messages the platform's consultants send to fans (CustomerServiceApiCaller).
 */
public final class CustomerServiceApiHelper {

    private CustomerServiceApiHelper() {
    }

    /**
     * Arguments go through exactly as given, with no checks at this level.
     */
    public static void sendTextMsg(String accessToken, String openId, String content) {
        CustomerServiceApiCaller.sendTextMsg(accessToken, openId, content);
    }

    public static void sendImageMsg(String accessToken, String openId, String mediaId) {
        CustomerServiceApiCaller.sendImageMsg(accessToken, openId, mediaId);
    }

    public static void sendVoiceMsg(String accessToken, String openId, String mediaId) {
        CustomerServiceApiCaller.sendVoiceMsg(accessToken, openId, mediaId);
    }
}
