package com.ixtavan.tianxiao.sal.student.util;

import com.ixtavan.tianxiao.util.properties.PropertiesReader;

/**
 * WeChat settings the student services read (config.properties).
 */
public final class WechatProperties {

    private WechatProperties() {
    }

    /** The app id of the official account shared by orgs on the free version (wechat.appid.free_version). */
    public static String getWechatAppidForFreeVersion() {
        return PropertiesReader.getValue("config", "wechat.appid.free_version");
    }
}
