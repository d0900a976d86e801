package com.ixtavan.tianxiao.util.pay;

import com.ixtavan.tianxiao.util.httpclient.HttpClientUtils;
import com.ixtavan.tianxiao.util.properties.PropertiesReader;

import java.util.Map;

import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Calls the pay service (url.properties pay.service.url): a POST of form fields whose JSON answer is
 * {"code":0,"data":...}.
 */
public final class PayHttpRestUtil {

    private static final Logger log = LoggerFactory.getLogger(PayHttpRestUtil.class);

    public static final String PAY_SERVICE = PropertiesReader.getValue("url", "pay.service.url");

    private PayHttpRestUtil() {
    }

    /**
     * The data of the answer (a JSONObject, JSONArray or plain value), or null when the call fails, the code
     * is not 0 or there is no data.
     */
    public static Object rest(String url, Map<String, String> params) {
        try {
            String response = HttpClientUtils.doPost(url, params);
            if (response == null) {
                return null;
            }
            JSONObject json = JSONObject.fromObject(response);
            if (json.optInt("code", -1) != 0) {
                log.warn("pay service {} answered {}", url, response);
                return null;
            }
            Object data = json.opt("data");
            return data instanceof JSONNull ? null : data;
        } catch (Exception e) {
            log.warn("pay service call {} failed", url, e);
            return null;
        }
    }
}
