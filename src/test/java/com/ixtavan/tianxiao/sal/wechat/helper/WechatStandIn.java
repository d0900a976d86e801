package com.ixtavan.tianxiao.sal.wechat.helper;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/**
 * Test helper: the WeChat API stand-in's own paths (/standin/...) on the API host the program calls, where tests set
 * up authorised accounts and followers and read what the accounts were sent.
 */
public final class WechatStandIn {

    private static final HttpClient HTTP = HttpClient.newHttpClient();

    private WechatStandIn() {
    }

    /** Posts the JSON to /standin/{path}; the answer's body. */
    public static String post(String path, String json) throws Exception {
        return send(HttpRequest.newBuilder(uri(path)).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(json)).build());
    }

    /** What the account of the app id was sent and holds at the stand-in, as JSON. */
    public static String state(String appId) throws Exception {
        return send(HttpRequest.newBuilder(uri("state?appid=" + appId)).build());
    }

    private static URI uri(String path) {
        return URI.create(WechatProperties.getApiUrl() + "/standin/" + path);
    }

    private static String send(HttpRequest request) throws Exception {
        return HTTP.send(request, HttpResponse.BodyHandlers.ofString()).body();
    }
}
