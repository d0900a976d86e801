/*
 * Geocodes an address into a Location by sending an HTTP GET to the geocoder with the region, JSON
 * output and the access key from config properties. A blank address, a blank body, a non-zero
 * status or an unreadable answer all give null. Only the unreadable case is logged, and that log
 * includes the raw body.
 */
package com.ixtavan.tianxiao.util.baidu;

import com.ixtavan.tianxiao.dto.baidu.Location;
import com.ixtavan.tianxiao.util.httpclient.HttpClientUtils;
import com.ixtavan.tianxiao.util.properties.PropertiesReader;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Baidu Maps geocoder (config.properties baidu.geocoder.url, baidu.geocoder.ak): GET ?address=&city=&output=json
 * answers {"status":0,"result":{"location":{"lng":..,"lat":..}}}; any other status means no place was found.
 */
public final class BaiduMapUtils {

    private static final Logger log = LoggerFactory.getLogger(BaiduMapUtils.class);

    private BaiduMapUtils() {
    }

    /** The coordinates of the address in the region (a province, city or county name), or null when not found. */
    public static Location getLngAndLat(String address, String region) throws UnsupportedEncodingException {
        if (StringUtils.isBlank(address)) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        params.put("address", address);
        // defaultString turns a null region or a null access key into an empty string, so the
        // parameter map never holds a null value.
        params.put("city", StringUtils.defaultString(region));
        params.put("output", "json");
        params.put("ak", StringUtils.defaultString(PropertiesReader.getValue("config", "baidu.geocoder.ak")));
        String body = HttpClientUtils.doGet(PropertiesReader.getValue("config", "baidu.geocoder.url"), params, "UTF-8");
        if (StringUtils.isBlank(body)) {
            return null;
        }
        try {
            JsonNode root = new ObjectMapper().readTree(body);
            // asInt(-1) makes a missing or non-numeric status count as not found, the same as any
            // other non-zero status.
            if (root.path("status").asInt(-1) != 0) {
                return null;
            }
            JsonNode point = root.path("result").path("location");
            Location location = new Location();
            // path never returns null, so a status-0 answer without a location gives 0.0 from
            // asDouble and yields the point (0, 0) rather than null.
            location.setLng(point.path("lng").asDouble());
            location.setLat(point.path("lat").asDouble());
            return location;
        } catch (Exception e) {
            log.warn("geocoder answer not understood: {}", body, e);
            return null;
        }
    }
}
