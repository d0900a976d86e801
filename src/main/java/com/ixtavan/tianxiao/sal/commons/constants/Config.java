/*
 * Holds two domain settings, read once from constant.properties when the class is first used.
 */
package com.ixtavan.tianxiao.sal.commons.constants;

import com.ixtavan.commons.lang.utils.PropertiesReader;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Config {

	private static final Logger log = LoggerFactory.getLogger(Config.class);

    public static final String DOMAIN;
    public static final String CRM_DOMAIN;


    static {
        // Properties.getProperty returns null for an absent key, so a missing entry leaves its
        // constant null instead of failing; if loading the file throws, class initialisation
        // fails.
        Properties prop = PropertiesReader.fillProperties("constant.properties");
        DOMAIN = prop.getProperty("tianxiao.yingxiao.domain");
        CRM_DOMAIN = prop.getProperty("tianxiao.crm.domain");
        log.info("load push config DOMAIN:{}", DOMAIN);
    }
    
    
}
