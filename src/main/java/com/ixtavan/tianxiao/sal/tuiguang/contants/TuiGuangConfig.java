/*
 * Loads last.app.version from constant.properties once, when the class is initialised, and keeps
 * it as a float constant.
 */
package com.ixtavan.tianxiao.sal.tuiguang.contants;

import com.ixtavan.commons.lang.utils.PropertiesReader;

import java.util.Properties;

public class TuiGuangConfig {

    public static final float LAST_APP_VERSION;
    static {
        Properties prop = PropertiesReader.fillProperties("constant.properties");
        // A missing or non-numeric value throws here, so the class fails to initialise.
        LAST_APP_VERSION = Float.valueOf(prop.getProperty("last.app.version"));
    }
}
