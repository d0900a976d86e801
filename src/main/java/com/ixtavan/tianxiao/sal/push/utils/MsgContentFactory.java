package com.ixtavan.tianxiao.sal.push.utils;

import com.ixtavan.tianxiao.dal.push.constant.MsgType;
import com.ixtavan.tianxiao.dal.push.dto.content.AudioMsgContent;
import com.ixtavan.tianxiao.dal.push.dto.content.CardMsgContent;
import com.ixtavan.tianxiao.dal.push.dto.content.ImageMsgContent;
import com.ixtavan.tianxiao.dal.push.po.ConsultMessage;
import com.ixtavan.tianxiao.util.mobile.MaskUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * The stored (JSON) content of a consult message and its forms for the app.
 */
public class MsgContentFactory {

    private static final Pattern MOBILE = Pattern.compile("(?<!\\d)1\\d{10}(?!\\d)");

    private static final Pattern ACTION_MOBILE = Pattern.compile("(mobile=)(\\d+)");

    private MsgContentFactory() {
    }

    /**
     * The content object to store as JSON: content that already is a JSON object (cards, notices) as
     * it is; else by the message type a picture (url), a voice (url, length, call id) or a text
     * ({"text": content}).
     */
    public static Object getContent(ConsultMessage message) {
        JsonElement json = parseObject(message.getContent());
        if (json != null) {
            return json;
        }
        MsgType type = MsgType.getByValue(message.getMsgType());
        if (type == MsgType.PICTURE) {
            ImageMsgContent image = new ImageMsgContent();
            image.setUrl(message.getUrl());
            if (StringUtils.isNumeric(message.getContent())) {
                image.setStorageId(Long.parseLong(message.getContent()));
            }
            return image;
        }
        if (type == MsgType.VOICE) {
            AudioMsgContent audio = new AudioMsgContent();
            audio.setUrl(message.getUrl());
            audio.setLen(message.getLength() == null ? 0 : message.getLength());
            audio.setCallId(message.getCallId() == null ? 0 : message.getCallId());
            return audio;
        }
        Map<String, Object> text = new LinkedHashMap<>();
        text.put("text", message.getContent());
        return text;
    }

    /** The stored JSON content parsed (objects as maps), or the content itself when it is not JSON. */
    public static Object jsonToContent(ConsultMessage message) {
        JsonElement json = parseObject(message.getContent());
        return json == null ? message.getContent() : new Gson().fromJson(json, Map.class);
    }

    /** A card content with the mobile numbers of its text masked; other content unchanged. */
    public static String maskMobile(String content) {
        CardMsgContent card = parseCard(content);
        if (card == null || card.getText() == null) {
            return content;
        }
        card.setText(mask(MOBILE.matcher(card.getText()), 0));
        return new Gson().toJson(card);
    }

    /** A card content with the mobile numbers of its action masked; other content unchanged. */
    public static String maskActionMobile(String content) {
        CardMsgContent card = parseCard(content);
        if (card == null || card.getAction() == null) {
            return content;
        }
        card.setAction(mask(ACTION_MOBILE.matcher(card.getAction()), 2));
        return new Gson().toJson(card);
    }

    private static String mask(Matcher matcher, int group) {
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String masked = matcher.group(0).substring(0, matcher.start(group) - matcher.start())
                    + MaskUtil.maskMobile(matcher.group(group));
            matcher.appendReplacement(sb, Matcher.quoteReplacement(masked));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    private static CardMsgContent parseCard(String content) {
        JsonElement json = parseObject(content);
        return json == null ? null : new Gson().fromJson(json, CardMsgContent.class);
    }

    private static JsonElement parseObject(String content) {
        if (StringUtils.isBlank(content) || !content.trim().startsWith("{")) {
            return null;
        }
        try {
            JsonElement json = JsonParser.parseString(content);
            return json.isJsonObject() ? json : null;
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
}
