package com.ixtavan.tianxiao.sal.wechat.helper.media;

import com.alibaba.fastjson.JSONObject;
import com.ixtavan.tianxiao.sal.wechat.constant.MediaType;
import com.ixtavan.tianxiao.sal.wechat.dto.wechatapi.TempMediaApiDto;
import com.ixtavan.tianxiao.sal.wechat.helper.common.WechatHttpHelper;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * WeChat's temporary material API: media/upload (what is sent to fans) and media/get (what fans sent).
 */
public final class WechatMediaApiHelper {

    private WechatMediaApiHelper() {
    }

    /** Uploads the file as a temporary material of the type (MediaType IMAGE, VOICE). */
    public static TempMediaApiDto uploadTempMedia(String accessToken, MediaType mediaType, File file) {
        Map<String, Object> query = new LinkedHashMap<>();
        query.put("access_token", accessToken);
        query.put("type", mediaType.getWechatType());
        JSONObject answer = WechatHttpHelper.upload(WechatHttpHelper.apiUrl("/cgi-bin/media/upload", query), "media", file);
        TempMediaApiDto dto = new TempMediaApiDto();
        dto.setType(answer.getString("type"));
        dto.setMediaId(answer.getString("media_id"));
        dto.setCreatedAt(answer.getLong("created_at"));
        return dto;
    }

    /** The bytes of a temporary material. */
    public static byte[] downloadTempMedia(String accessToken, String mediaId) {
        Map<String, Object> query = new LinkedHashMap<>();
        query.put("access_token", accessToken);
        query.put("media_id", mediaId);
        return WechatHttpHelper.download(WechatHttpHelper.apiUrl("/cgi-bin/media/get", query));
    }
}
