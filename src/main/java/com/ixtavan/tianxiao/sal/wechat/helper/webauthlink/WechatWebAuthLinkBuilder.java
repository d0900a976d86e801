package com.ixtavan.tianxiao.sal.wechat.helper.webauthlink;

import static com.ixtavan.tianxiao.sal.wechat.helper.common.WechatHttpHelper.encode;

import com.ixtavan.tianxiao.sal.wechat.constant.webauth.WebAuthScope;
import com.ixtavan.tianxiao.sal.wechat.helper.WechatProperties;

/**
 * Web-authorisation links of an official account (WeChat's OAuth2 on behalf of the platform): opened in WeChat
 * they send the fan, with a code for the fan's openid, to one of the platform's pages (WechatProperties
 * getWebAuthUrlPrefix), which then leads on to the page named in the link.
 * Form: <open host>/connect/oauth2/authorize?appid=..&redirect_uri=..&response_type=code&scope=..&state=..
 * &component_appid=..#wechat_redirect
 */
public final class WechatWebAuthLinkBuilder {

    private WechatWebAuthLinkBuilder() {
    }

    /** The web-auth link leading to the platform's page (path and query after the web-auth prefix). */
    public static String build(WebAuthScope scope, String appId, String page, String state) {
        String redirectUri = WechatProperties.getWebAuthUrlPrefix() + page;
        return WechatProperties.getOpenUrl() + "/connect/oauth2/authorize?appid=" + appId + "&redirect_uri="
                + encode(redirectUri) + "&response_type=code&scope=" + scope.getValue() + "&state=" + state
                + "&component_appid=" + WechatProperties.getComponentAppId() + "#wechat_redirect";
    }

    /** Learns the fan (openid, profile with USERINFO) and goes on to redirectUrl. */
    public static String fansinfo(WebAuthScope scope, String appId, String redirectUrl) {
        return build(scope, appId, "fansinfo?redirectUrl=" + encode(redirectUrl), "fansinfo");
    }

    /** The student center of the fan's orgs on the account. */
    public static String studentCenter(WebAuthScope scope, String appId) {
        return build(scope, appId, "studentCenter", "studentCenter");
    }

    /** The teacher center of the fan's orgs on the account. */
    public static String teacherCenter(WebAuthScope scope, String appId) {
        return build(scope, appId, "teacherCenter", "teacherCenter");
    }

    /** The chat page with an org, for the fan of the token (dto.smstoken.StudentSmsTokenDto). */
    public static String imSite(WebAuthScope scope, String appId, String token) {
        return build(scope, appId, "imSite?token=" + encode(token), "imSite");
    }

    /** An activity's page (relativePath on the m-site) for the fan. */
    public static String customActivity(WebAuthScope scope, String appId, Integer activityId, Integer activityType,
            String relativePath) {
        String page = WechatProperties.getWebMTianXiaoUrlPrefix() + (relativePath == null ? "" : relativePath);
        return build(scope, appId, "customActivity?activityId=" + activityId + "&activityType=" + activityType
                + "&redirectUrl=" + encode(page), "customActivity");
    }
}
