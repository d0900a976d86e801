/*
 * Reads constant.properties once, in the class's static initializer, into public static final
 * strings such as domains, hosts and batch limits, so each value is fixed once the class is
 * loaded. A key absent from the file leaves its field null. A few values are literal constants,
 * and getResourceProxyUrl combines DOMAIN with RESOURCE_PROXY to route a target URL through the
 * proxy endpoint.
 */
package com.ixtavan.tianxiao.sal.marketing.commons.constants;

import com.ixtavan.commons.lang.utils.PropertiesReader;
import com.ixtavan.tianxiao.util.GenericsUtils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Config {
    private static final Logger log = LoggerFactory.getLogger(Config.class);

    public static final String DOMAIN;
    public static final String CRM_DOMAIN;
    public static final String CAIWU_DOMAIN;

    public static final String YINGXIAO;

    public static final String SYSTEM_ENV;
    public static final String IMAGE_SERVER_HOST;
    /**
     * Has no leading slash because getResourceProxyUrl inserts the '/' between DOMAIN and this
     * path.
     */
    public static final String RESOURCE_PROXY = "marketing/common/front/resourceProxy.json";

    public static final String LAST_APP_VERSION;

    public static final String HAG_URL;

    public static final String VOTE_CURRENT_HOST;

    public static final String MAIL_CONTACT_TIANXIAO_DATA;
    public static final String MAIL_CONTACT_TIANXIAO_CLIENT;

    public static final String TIANXIAO_EXPERIENCE_GUIDE_URL;
    public static final String REPLACE_ORG_IDS;
    
    /**
     * Both batch limits are kept as raw strings; a caller has to parse them and handle the null
     * left by a missing key.
     */
    public static final String LOCAL_BATCH_SEND_COUNT_LIMIT;
    public static final String SYSTEM_BATCH_SEND_COUNT_LIMIT;
    
    static{
        Properties prop = PropertiesReader.fillProperties("constant.properties");
        DOMAIN = prop.getProperty("tianxiao.yingxiao.domain");
        CRM_DOMAIN = prop.getProperty("tianxiao.crm.domain");
        SYSTEM_ENV = prop.getProperty("system.env");
        IMAGE_SERVER_HOST = prop.getProperty("storage.server.url");
        LAST_APP_VERSION = prop.getProperty("last.app.version");
        CAIWU_DOMAIN = prop.getProperty("tianxiao.caiwu.domain");
        YINGXIAO = prop.getProperty("yingxiao.domain");
        
        HAG_URL = prop.getProperty("hag.url");
        MAIL_CONTACT_TIANXIAO_DATA = prop.getProperty("mail.contact.tianxiao");
        MAIL_CONTACT_TIANXIAO_CLIENT = prop.getProperty("mail.contact.tianxiao.client");
        
        // Unlike the other keys, this one is looked up by its uppercase field name.
        TIANXIAO_EXPERIENCE_GUIDE_URL = prop.getProperty("TIANXIAO_EXPERIENCE_GUIDE_URL");
        
        VOTE_CURRENT_HOST = prop.getProperty("vote.current.host");
        REPLACE_ORG_IDS = prop.getProperty("replace_org_ids");
        LOCAL_BATCH_SEND_COUNT_LIMIT = prop.getProperty("local.batch.send.count.limit");
        SYSTEM_BATCH_SEND_COUNT_LIMIT = prop.getProperty("system.batch.send.count.limit");
    }

    public static final String VERSION_1_7 = "1.7";

    public static final Integer MOST_ACTIVITY_TOTAL_FOR_FREE_VERSION = 5;
    public static final Integer MOST_ACTIVITY_TOTAL_FOR_PAY_VERSION = 500;

    /**
     * A null or empty url gives "". Otherwise url is appended UTF-8 URL-encoded: DOMAIN +
     * "/marketing/common/front/resourceProxy.json?targetUrl=" + encoded url.
     */
    public static String getResourceProxyUrl(String url) {
        if (GenericsUtils.isNullOrEmpty(url)) {
            return "";
        }
        return DOMAIN + "/" + RESOURCE_PROXY + "?targetUrl=" + URLEncoder.encode(url, StandardCharsets.UTF_8);
    }
}
