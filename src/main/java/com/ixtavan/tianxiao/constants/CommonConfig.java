package com.ixtavan.tianxiao.constants;

import com.ixtavan.tianxiao.util.properties.PropertiesReader;

/**
 * Shared settings from config.properties.
 */
public final class CommonConfig {

    /** The domain of the ke (class) pages, e.g. the times card QR sign-in page. */
    public static final String KE_DOMAIN = PropertiesReader.getValue("config", "ke.domain");

    private CommonConfig() {
    }
}
