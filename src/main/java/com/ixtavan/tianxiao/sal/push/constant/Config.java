package com.ixtavan.tianxiao.sal.push.constant;

import com.ixtavan.tianxiao.util.properties.PropertiesReader;

/**
 * Settings of push.properties: the main-site REST client (RestUtil) and the push / long-connection
 * platforms (PushApi).
 */
public class Config {

    public static final String APP_ID = PropertiesReader.getValue("push", "push.app_id");

    public static final String APP_KEY = PropertiesReader.getValue("push", "push.app_key");

    /** base of the main-site REST service: <SERVICE_URL><controller>/<action> */
    public static final String SERVICE_URL = PropertiesReader.getValue("push", "push.service_url");

    /** base of the push platform (devices bound for offline pushes) */
    public static final String PUSH_PLATFORM_URL = PropertiesReader.getValue("push", "push.platform.url");

    /** base of the long-connection platform (online sessions) */
    public static final String LINK_PLATFORM_URL = PropertiesReader.getValue("push", "push.link.url");

    private Config() {
    }
}
