package com.ixtavan.tianxiao.sal.cloud.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtavan.tianxiao.sal.wx.constant.IxtavanCloudConstant;
import com.ixtavan.tianxiao.util.httpclient.HttpClientUtils;
import com.ixtavan.tianxiao.util.properties.PropertiesReader;

import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Calls of the cloud video/live platform (config.properties baijiacloud.api.url): a form post of the call's
 * parameters with partner_id, timestamp (seconds) and sign, the MD5 of the parameters sorted by name
 * ("k=v&k=v...") followed by "&partner_key=" and the partner key. The answer is the platform's JSON.
 */
public abstract class CloudApiSupport {

    protected JSONObject post(String path, Map<String, Object> params) {
        Map<String, Object> signed = new TreeMap<>(params);
        signed.put("partner_id", IxtavanCloudConstant.partner_id);
        signed.put("timestamp", System.currentTimeMillis() / 1000);
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Object> e : signed.entrySet()) {
            text.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        text.append("partner_key=").append(IxtavanCloudConstant.partner_key);
        signed.put("sign", DigestUtils.md5Hex(text.toString()));
        String url = PropertiesReader.getValue("config", "baijiacloud.api.url") + path;
        return JSON.parseObject(HttpClientUtils.doPost(url, signed));
    }
}
