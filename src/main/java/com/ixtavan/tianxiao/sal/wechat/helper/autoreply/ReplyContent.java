package com.ixtavan.tianxiao.sal.wechat.helper.autoreply;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtavan.tianxiao.sal.wechat.constant.MediaType;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * What an automatic reply (its mediaType and stored content) sends: a text reply (MediaType CONTENT) stores the
 * text itself; the other kinds store {"url":..,"mediaId":..,"note":..}, a link shown as its note (else the url).
 */
@Data
public class ReplyContent {
    private MediaType mediaType;
    private String text;
    private String url;
    private String mediaId;
    private String note;

    /** The stored content of a reply. */
    public static String store(MediaType mediaType, String content, String url, String mediaId, String note) {
        if (mediaType == MediaType.CONTENT) {
            return content;
        }
        JSONObject json = new JSONObject();
        json.put("url", url);
        json.put("mediaId", mediaId);
        json.put("note", note);
        return json.toJSONString();
    }

    /** Null for an unknown media type. */
    public static ReplyContent parse(Integer mediaType, String content) {
        MediaType type = MediaType.getByVaule(mediaType);
        if (type == null) {
            return null;
        }
        ReplyContent reply = new ReplyContent();
        reply.mediaType = type;
        if (type == MediaType.CONTENT) {
            reply.text = content;
        } else if (StringUtils.isNotBlank(content) && content.trim().startsWith("{")) {
            JSONObject json = JSON.parseObject(content);
            reply.url = json.getString("url");
            reply.mediaId = json.getString("mediaId");
            reply.note = json.getString("note");
        }
        return reply;
    }

    /** The text a link reply shows: an anchor of the url. */
    public String getLinkText() {
        return "<a href=\"" + url + "\">" + (StringUtils.isNotBlank(note) ? note : url) + "</a>";
    }
}
