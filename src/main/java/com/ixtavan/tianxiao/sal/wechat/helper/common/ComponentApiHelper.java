package com.ixtavan.tianxiao.sal.wechat.helper.common;

import com.alibaba.fastjson.JSONObject;
import com.ixtavan.tianxiao.sal.wechat.helper.WechatProperties;

import java.util.Collections;

/**
 * The platform's (third-party component's) own WeChat API: its component_access_token (kept until shortly before
 * it expires), the authorised accounts' access tokens and their account data.
 */
public final class ComponentApiHelper {

    private static String componentAccessToken;
    private static long componentTokenExpireAt;

    private ComponentApiHelper() {
    }

    /** The platform's component_access_token (api_component_token). */
    public static synchronized String getComponentAccessToken() {
        if (componentAccessToken == null || System.currentTimeMillis() >= componentTokenExpireAt) {
            JSONObject body = new JSONObject();
            body.put("component_appid", WechatProperties.getComponentAppId());
            body.put("component_appsecret", WechatProperties.getComponentAppSecret());
            body.put("component_verify_ticket", WechatProperties.getComponentVerifyTicket());
            JSONObject answer = WechatHttpHelper.post(WechatHttpHelper.apiUrl("/cgi-bin/component/api_component_token", null),
                    body.toJSONString());
            componentAccessToken = answer.getString("component_access_token");
            componentTokenExpireAt = System.currentTimeMillis() + (answer.getLongValue("expires_in") - 300) * 1000;
        }
        return componentAccessToken;
    }

    /**
     * A new access token of the authorised account (api_authorizer_token): authorizer_access_token, expires_in and
     * the authorizer_refresh_token to use next.
     */
    public static JSONObject refreshAuthorizerToken(String authorizerAppId, String refreshToken) {
        JSONObject body = new JSONObject();
        body.put("component_appid", WechatProperties.getComponentAppId());
        body.put("authorizer_appid", authorizerAppId);
        body.put("authorizer_refresh_token", refreshToken);
        return WechatHttpHelper.post(componentUrl("/cgi-bin/component/api_authorizer_token"), body.toJSONString());
    }

    /** The authorised account's data (api_get_authorizer_info): authorizer_info and authorization_info. */
    public static JSONObject getAuthorizerInfo(String authorizerAppId) {
        JSONObject body = new JSONObject();
        body.put("component_appid", WechatProperties.getComponentAppId());
        body.put("authorizer_appid", authorizerAppId);
        return WechatHttpHelper.post(componentUrl("/cgi-bin/component/api_get_authorizer_info"), body.toJSONString());
    }

    /** The authorisation of an authorization code (api_query_auth): authorization_info with the account's tokens. */
    public static JSONObject queryAuth(String authorizationCode) {
        JSONObject body = new JSONObject();
        body.put("component_appid", WechatProperties.getComponentAppId());
        body.put("authorization_code", authorizationCode);
        return WechatHttpHelper.post(componentUrl("/cgi-bin/component/api_query_auth"), body.toJSONString());
    }

    private static String componentUrl(String path) {
        return WechatHttpHelper.apiUrl(path, Collections.singletonMap("component_access_token", getComponentAccessToken()));
    }
}
