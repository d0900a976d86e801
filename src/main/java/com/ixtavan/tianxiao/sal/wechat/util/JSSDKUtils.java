package com.ixtavan.tianxiao.sal.wechat.util;

import com.alibaba.fastjson.JSONObject;
import com.ixtavan.tianxiao.sal.wechat.helper.common.WechatHttpHelper;
import com.ixtavan.tianxiao.util.TwoTuple;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * The JS-SDK of WeChat: the jsapi_ticket (ticket/getticket) and the SHA-1 of its signatures.
 */
public final class JSSDKUtils {

    private JSSDKUtils() {
    }

    /** The account's jsapi_ticket and its lifetime in seconds. */
    public static TwoTuple<String, Integer> trievalJsApiTicket(String accessToken) {
        Map<String, Object> query = new LinkedHashMap<>();
        query.put("access_token", accessToken);
        query.put("type", "jsapi");
        JSONObject answer = WechatHttpHelper.get(WechatHttpHelper.apiUrl("/cgi-bin/ticket/getticket", query));
        return new TwoTuple<>(answer.getString("ticket"), answer.getInteger("expires_in"));
    }

    /** The SHA-1 of the text (UTF-8), lower-case hex. */
    public static String sha1Encrypt(String text) {
        return DigestUtils.sha1Hex(text.getBytes(StandardCharsets.UTF_8));
    }
}
