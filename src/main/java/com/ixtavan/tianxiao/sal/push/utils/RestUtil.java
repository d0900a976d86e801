/*
 * Creates one RestUtils client from Config's app id, key and service URL when the class loads, and
 * shares it through getInstance.
 */
package com.ixtavan.tianxiao.sal.push.utils;

import com.ixtavan.tianxiao.sal.push.constant.Config;
import com.ixtavan.tianxiao.util.rest.RestUtils;

public class RestUtil {

    private RestUtil() {
    }

    private static RestUtils restUtils = new RestUtils(Config.APP_ID, Config.APP_KEY, Config.SERVICE_URL);

    public static RestUtils getInstance() {
        return restUtils;
    }
}
