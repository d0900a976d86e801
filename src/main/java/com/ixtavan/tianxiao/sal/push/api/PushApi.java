package com.ixtavan.tianxiao.sal.push.api;

import com.ixtavan.tianxiao.dal.push.po.ConsultMessage;
import com.ixtavan.tianxiao.dto.push.PushTokenConfig;
import com.ixtavan.tianxiao.sal.push.constant.Config;
import com.ixtavan.tianxiao.sal.push.dto.LinkDeviceInfo;
import com.ixtavan.tianxiao.sal.push.dto.MsgUser;
import com.ixtavan.tianxiao.sal.push.dto.PushConfig;
import com.ixtavan.tianxiao.sal.push.dto.PushDeviceInfo;
import com.ixtavan.tianxiao.sal.push.dto.PushDto;
import com.ixtavan.tianxiao.sal.push.dto.UserDto;
import com.ixtavan.tianxiao.sal.push.utils.MsgContentFactory;
import com.ixtavan.tianxiao.util.httpclient.HttpClientUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client of the push platform (devices bound for offline pushes; Config.PUSH_PLATFORM_URL) and of the
 * long-connection platform (online sessions; Config.LINK_PLATFORM_URL). Users are "orgId" or
 * "orgId_cascadeId" (see ParamUtil); answers are JSON with code 1 on success. A failed call is logged
 * and gives null / false.
 */
public class PushApi {

    private static final Logger log = LoggerFactory.getLogger(PushApi.class);

    private static final Gson GSON = new Gson();

    private PushApi() {
    }

    /** The devices bound to the user on the push platform; a user without cascade part covers all its accounts. */
    public static PushDeviceInfo getPushDeviceList(String uid, String bizType) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", uid);
        params.put("biz_type", bizType);
        return call(Config.PUSH_PLATFORM_URL + "/device/list", params, PushDeviceInfo.class);
    }

    /** The online sessions of the users (comma-separated) on the long-connection platform. */
    public static LinkDeviceInfo getLinkPlatformDeviceList(String uids, String bizType) {
        Map<String, String> params = new HashMap<>();
        params.put("user_ids", uids);
        params.put("biz_type", bizType);
        return call(Config.LINK_PLATFORM_URL + "/session/list", params, LinkDeviceInfo.class);
    }

    /** Sends the message (with its sender) to one online session. */
    public static boolean sendMsg(ConsultMessage message, MsgUser sender, PushTokenConfig tokenConfig) {
        PushDto dto = PushDto.getInstance(message);
        dto.getMsg().setContent(MsgContentFactory.jsonToContent(message));
        if (sender != null && sender.getUserId() != null && sender.getMsgUserRole() != null) {
            dto.setUser(UserDto.getInstance(sender));
        }
        Map<String, String> params = device(tokenConfig);
        params.put("message", GSON.toJson(dto));
        Result result = call(Config.LINK_PLATFORM_URL + "/send", params, Result.class);
        return result != null && result.code == 1;
    }

    /** Pushes the notification to one bound device. */
    public static boolean pushMsg(PushConfig pushConfig, PushTokenConfig tokenConfig) {
        Map<String, String> params = device(tokenConfig);
        params.put("title", pushConfig.getTitle());
        params.put("description", pushConfig.getDescription());
        params.put("action", pushConfig.getAction());
        params.put("custom_content", GSON.toJson(pushConfig.getCustomContent()));
        Result result = call(Config.PUSH_PLATFORM_URL + "/send", params, Result.class);
        return result != null && result.code == 1;
    }

    private static Map<String, String> device(PushTokenConfig tokenConfig) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", tokenConfig.getUser_id());
        params.put("device_id", tokenConfig.getDeviceId());
        params.put("device_type", tokenConfig.getDeviceType() == null ? null : String.valueOf(tokenConfig.getDeviceType()));
        params.put("biz_type", tokenConfig.getBiz_type());
        return params;
    }

    private static <T> T call(String url, Map<String, String> params, Class<T> type) {
        try {
            String json = HttpClientUtils.doPost(url, params);
            return json == null ? null : GSON.fromJson(json, type);
        } catch (Exception e) {
            log.warn("[Push] call {} failed, params={}", url, params, e);
            return null;
        }
    }

    private static class Result {
        private int code;
    }
}
