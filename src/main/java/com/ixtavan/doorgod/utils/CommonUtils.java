/*
 * Calls a REST endpoint at baseUrl/controller/action, by GET with the params as a query or by POST
 * with form params and optional headers, through the shared HTTP client helper in UTF-8. The reply
 * body is parsed as a JSON tree; code and msg are copied as they are, and data is converted to the
 * caller's type only when it is present.
 */
package com.ixtavan.doorgod.utils;

import com.ixtavan.doorgod.dto.RestfulResult;
import com.ixtavan.tianxiao.util.httpclient.HttpClientUtils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * Calls of the REST services: {@code <baseUrl>/<controller>/<method>} with the params as query (GET) or
 * form (POST); the reply is a {@link RestfulResult} whose data is read as the given type.
 */
public class CommonUtils {

    /**
     * Unknown properties are ignored, so a data payload with extra fields still maps onto
     * valueType.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static enum RestMethod {
        GET, POST
    }

    public static <T> RestfulResult<T> rest(RestMethod method, String baseUrl, String controller, String action,
            Map<String, String> headers, Map<String, String> params, Class<T> valueType) throws IOException {
        String url = baseUrl + "/" + controller + "/" + action;
        String json;
        // Headers are sent only on POST; a GET ignores the headers map.
        if (method == RestMethod.POST) {
            Collection<Header> hs = new ArrayList<Header>();
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    hs.add(new BasicHeader(e.getKey(), e.getValue()));
                }
            }
            json = HttpClientUtils.doPost(url, params, "UTF-8", hs);
        } else {
            json = HttpClientUtils.doGet(url, params, "UTF-8");
        }
        // A body that is not JSON makes readTree throw an IOException, which reaches the caller.
        JsonNode node = MAPPER.readTree(json);
        RestfulResult<T> result = new RestfulResult<T>();
        // path yields a missing node rather than null, so an absent code reads as 0.
        result.setCode(node.path("code").asInt());
        // asText(null) gives null when msg is absent or JSON null.
        result.setMsg(node.path("msg").asText(null));
        JsonNode data = node.get("data");
        // data stays null when it is absent or JSON null, or when valueType is null; then the call
        // reads only code and msg.
        if (data != null && !data.isNull() && valueType != null) {
            result.setData(MAPPER.treeToValue(data, valueType));
        }
        return result;
    }
}
