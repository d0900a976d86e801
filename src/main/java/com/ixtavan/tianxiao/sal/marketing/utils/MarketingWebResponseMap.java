/*
 * Wraps the final response entries in a HashMap subclass so it serializes as a plain JSON object;
 * the constructor copies the entries, so later puts to the source map do not reach it.
 */
package com.ixtavan.tianxiao.sal.marketing.utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 用来给前端返回数据的包装类
 */
public class MarketingWebResponseMap extends HashMap<String, Object> implements Serializable {
    private static final long serialVersionUID = -925872621311573547L;

    public MarketingWebResponseMap(Map<String, Object> valueMap) {
        super.putAll(valueMap);
    }

    public static MarketingWebResponseMap newInstance(Map<String, Object> outerDataMap) {
        return new MarketingWebResponseMap(outerDataMap);
    }
}
