package com.ixtavan.tianxiao.sal.marketing.commons.enums;

import com.ixtavan.commons.lang.utils.PropertiesReader;

import java.util.Properties;

/**
 * Settings of the marketing activities (mail server and texts, page urls, slogans), read from
 * constant.properties under the constant's name; findProperties reads any other key of that file
 * (e.g. the per-template keys TemplateSuffix builds).
 */
public enum ConstantEnums {
    EMAIL_COUNT_LIMIT,
    MAILBOX_FROM,
    MAILBOX_SMTPSERVIER,
    MAILBOX_SMTPPORT,
    MAILBOX_USERNAME,
    MAILBOX_PASSWORD,
    MAILBOX_CONTACTS_CONSULT_VERSION,
    MAILBOX_RRAW_SUBJECT_PARTAKE,
    MAILBOX_DRAW_CONTENT_PARTAKE,
    MAILBOX_DRAW_SUBJECT_WINNER,
    MAILBOX_DRAW_CONTENT_WINNER,
    MAILBOX_VOTE_SUBJECT_RESULT,
    MAILBOX_VOTE_CONTENT_RESULT,
    ORG_HOME_PAGE_URL,
    ORG_WEI_PAGE,
    REFERRAL_SLOGAN,
    VOTE_SLOGAN,
    VOTE_TOP_IMG_URL;

    private static final Properties PROPERTIES = PropertiesReader.fillProperties("constant.properties");

    /** The setting, or null when constant.properties lacks it. */
    public String value() {
        return PROPERTIES.getProperty(name());
    }

    public static String findProperties(String key) {
        return PROPERTIES.getProperty(key);
    }
}
