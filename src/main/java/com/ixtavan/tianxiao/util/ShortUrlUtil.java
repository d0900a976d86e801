package com.ixtavan.tianxiao.util;

import com.google.common.collect.ImmutableMap;
import com.ixtavan.tianxiao.util.httpclient.HttpClientUtils;
import com.ixtavan.tianxiao.util.properties.PropertiesReader;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns long links into short ones through the short-URL service (url.properties shorturl.create.url), which
 * answers the short link as its body.
 */
public class ShortUrlUtil {

    private static final Logger log = LoggerFactory.getLogger(ShortUrlUtil.class);

    private static final String OLD_SHORT_HOST = "oldshort.example";

    private static final String NEW_SHORT_HOST = "newshort.example";

    public static String getShortUrl(String longUrl) {
        return getShortUrl(longUrl, true);
    }

    /**
     * @param txHost true to move a link of the old short host to the new one
     * @return the short link, or the long one when the service gives none
     */
    public static String getShortUrl(String longUrl, boolean txHost) {
        if (StringUtils.isBlank(longUrl)) {
            return longUrl;
        }
        String shortUrl;
        try {
            shortUrl = StringUtils.trimToNull(HttpClientUtils.doPost(
                PropertiesReader.getValue("url", "shorturl.create.url"), ImmutableMap.of("url", longUrl)));
        } catch (RuntimeException e) {
            log.warn("short url of {} failed", longUrl, e);
            shortUrl = null;
        }
        if (shortUrl == null) {
            return longUrl;
        }
        return txHost ? txShortUrl(shortUrl) : shortUrl;
    }

    private static String txShortUrl(String url) {
        return StringUtils.replace(url, OLD_SHORT_HOST, NEW_SHORT_HOST);
    }
}
