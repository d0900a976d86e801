/*
 * Loads constant.properties once, when the class is first initialised, and exposes one property as
 * the static DOMAIN constant, logging the value it loaded.
 */
package com.ixtavan.tianxiao.sal.activity.constants;

import com.ixtavan.commons.lang.utils.PropertiesReader;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Config {
    private static final Logger log = LoggerFactory.getLogger(Config.class);

    public static final String DOMAIN;

    static {
        Properties prop = PropertiesReader.fillProperties("constant.properties");
        DOMAIN = prop.getProperty("tianxiao.yingxiao.domain");
        log.info("load push config DOMAIN:{}", DOMAIN);
    }

}
