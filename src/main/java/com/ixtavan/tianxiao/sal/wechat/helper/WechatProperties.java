package com.ixtavan.tianxiao.sal.wechat.helper;

import com.ixtavan.tianxiao.util.properties.PropertiesReader;

import org.apache.commons.lang3.StringUtils;

/**
 * The WeChat settings (wechat.properties): the platform (third-party "component") app and its message crypto keys,
 * the WeChat API hosts, the pages the menus and replies link to, and switches.
 */
public final class WechatProperties {

    private static final String FILE = "wechat";

    private WechatProperties() {
    }

    private static String get(String key) {
        return PropertiesReader.getValue(FILE, key);
    }

    /** The WeChat API host (api.weixin.qq.com): its /cgi-bin/... paths. */
    public static String getApiUrl() {
        return get("wechat.api.url");
    }

    /** The official-account platform host (mp.weixin.qq.com): QR code images. */
    public static String getMpUrl() {
        return get("wechat.mp.url");
    }

    /** The open platform host (open.weixin.qq.com): web authorisation pages. */
    public static String getOpenUrl() {
        return get("wechat.open.url");
    }

    public static String getComponentAppId() {
        return get("wechat.component.appid");
    }

    public static String getComponentAppSecret() {
        return get("wechat.component.appsecret");
    }

    /** The component_verify_ticket WeChat pushes to the platform. */
    public static String getComponentVerifyTicket() {
        return get("wechat.component.verify_ticket");
    }

    /** The token of the message signatures. */
    public static String getComponentToken() {
        return get("wechat.component.token");
    }

    /** The EncodingAESKey (43 characters) of the message encryption. */
    public static String getComponentEncodingAesKey() {
        return get("wechat.component.encoding_aes_key");
    }

    /** The platform's web-authorisation pages (the redirect_uri of the web-auth links). */
    public static String getWebAuthUrlPrefix() {
        return get("wechat.webauth.url.prefix");
    }

    /** The app id of the official account shared by orgs on the free version (config.properties). */
    public static String getWechatAppidForFreeVersion() {
        return PropertiesReader.getValue("config", "wechat.appid.free_version");
    }

    /** The Redis database of the WeChat keys (message de-duplication, sync intervals, JS-SDK tickets). */
    public static int getRedisDB() {
        return Integer.parseInt(StringUtils.defaultIfBlank(get("wechat.redis.db"), "0"));
    }

    /** Whether fans' head images are copied into the platform's storage. */
    public static boolean getSwitchFansImgConvert() {
        return Boolean.parseBoolean(get("wechat.switch.fans_img_convert"));
    }

    /** The original template id (in WeChat's template library) of the class sign-in message. */
    public static String getTemplateCourseStu() {
        return get("wechat.template.course_stu");
    }

    /** The MediaType values (comma separated) offered for menus. */
    public static String getMediaTypeListForMenu() {
        return get("wechat.mediatype.menu");
    }

    /** The MediaType values (comma separated) offered for automatic replies. */
    public static String getMediaTypeListForAutoReply() {
        return get("wechat.mediatype.autoreply");
    }

    /** The campus list page after the m-site prefix: %s the org number, %s the app id. */
    public static String getCampusListUrlFormat() {
        return get("wechat.campus_list.url.format");
    }

    /** The main 400 number (an org is reached by its extension). */
    public static String getMobileNumber400Main() {
        return get("wechat.mobile.400.main");
    }

    /** The picture of the org-center news reply (free version). */
    public static String getOrgCenterImg() {
        return get("wechat.org_center.img");
    }

    /** The CRM web host (menu visit monitor: <prefix>monitor.do). */
    public static String getWebCRMUrlPrefix() {
        return get("wechat.web.crm.url.prefix");
    }

    /** The m-site of the orgs (ends with "/"). */
    public static String getWebMTianXiaoUrlPrefix() {
        return get("wechat.web.m.url.prefix");
    }

    /** The org pages of the default menu: #ORG_NUM# the org number (search: #ORG_CITY#, #ORG_SHORTNAME#). */
    public static String getMOrgUrlCourse() {
        return get("wechat.m.org.url.course");
    }

    public static String getMOrgUrlSearch() {
        return get("wechat.m.org.url.search");
    }

    public static String getMOrgUrlTeacher() {
        return get("wechat.m.org.url.teacher");
    }

    public static String getMOrgUrlIntro() {
        return get("wechat.m.org.url.intro");
    }

    public static String getMOrgUrlPhoto() {
        return get("wechat.m.org.url.photo");
    }

    public static String getMOrgUrlBranches() {
        return get("wechat.m.org.url.branches");
    }

    public static String getMOrgUrlHomePage() {
        return get("wechat.m.org.url.homepage");
    }

    public static String getMOrgUrlAppointment() {
        return get("wechat.m.org.url.appointment");
    }
}
