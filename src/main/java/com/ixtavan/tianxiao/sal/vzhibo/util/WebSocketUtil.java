package com.ixtavan.tianxiao.sal.vzhibo.util;

import com.ixtavan.commons.lang.utils.JacksonUtil;
import com.ixtavan.commons.lang.utils.PropertiesReader;
import com.ixtavan.tianxiao.sal.vzhibo.vo.WsBaseMessage;
import com.ixtavan.tianxiao.util.httpclient.HttpClientUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The live lessons' websocket ("CC") server, over its HTTP API at config.properties cc_api_url: it issues the token a
 * device connects with (POST /token: lesson_id, device_id) and pushes a notice to connected devices (POST /push:
 * device_ids comma-separated, message as JSON). Replies are {"code":0,"msg":..,"data":..}; code 0 is success.
 */
public final class WebSocketUtil {

    private static final Logger log = LoggerFactory.getLogger(WebSocketUtil.class);

    private WebSocketUtil() {
    }

    /** The token for a device of a lesson, as the server issues it; "" when the server refuses or fails. */
    public static String getUserToken(Integer lessonId, String deviceId) {
        Map<String, Object> params = new HashMap<>();
        params.put("lesson_id", lessonId);
        params.put("device_id", deviceId);
        Object token = call("/token", params);
        return token == null ? "" : token.toString();
    }

    /** Pushes the notice to the devices; a failure is logged, not thrown (the message itself is already kept). */
    public static void sendBatchWsMessage(WsBaseMessage message, Set<Object> deviceIds) {
        if (deviceIds == null || deviceIds.isEmpty()) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("device_ids", deviceIds.stream().map(String::valueOf).collect(Collectors.joining(",")));
        try {
            params.put("message", JacksonUtil.obj2Str(message));
        } catch (IOException e) {
            log.error("can not write ws message:{}", message, e);
            return;
        }
        call("/push", params);
    }

    private static Object call(String path, Map<String, Object> params) {
        try {
            String body = HttpClientUtils.doPost(PropertiesReader.getValue("config", "cc_api_url") + path, params);
            if (StringUtils.isBlank(body)) {
                log.warn("[cc]{} no answer, params:{}", path, params);
                return null;
            }
            Map<?, ?> reply = JacksonUtil.str2Obj(body, Map.class);
            if (!Integer.valueOf(0).equals(reply.get("code"))) {
                log.warn("[cc]{} refused: {}, params:{}", path, body, params);
                return null;
            }
            return reply.get("data");
        } catch (Exception e) {
            log.error("[cc]{} failed, params:{}", path, params, e);
            return null;
        }
    }
}
