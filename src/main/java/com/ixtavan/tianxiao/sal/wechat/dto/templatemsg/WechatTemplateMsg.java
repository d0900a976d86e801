package com.ixtavan.tianxiao.sal.wechat.dto.templatemsg;

import com.ixtavan.tianxiao.dal.wechat.constant.WechateTemplateMsgType;

import java.util.concurrent.ThreadLocalRandom;

import net.sf.json.JSONObject;

/**
 * A template message to a fan: its type (WechateTemplateMsgType, which names the library template), the first and
 * remark lines and the keywords the subclass fills. toJsonStr/fromJsonStr carry it as JSON (the base part:
 * msgType, first, remark, url); buildTemplateMsg gives WeChat's message JSON for the account's template id.
 */
public abstract class WechatTemplateMsg {

    protected WechateTemplateMsgType msgType;
    protected String first;
    protected String remark;
    protected String url;

    /** WeChat's message JSON (touser, template_id, url, topcolor, data) with the account's template id. */
    public abstract String buildTemplateMsg(String templateId);

    public abstract String toJsonStr();

    public WechateTemplateMsgType getMsgType() {
        return msgType;
    }

    /** The type of a message's JSON (toJsonStr), or null. */
    public static WechateTemplateMsgType typeOf(String jsonStr) {
        JSONObject json = JSONObject.fromObject(jsonStr);
        Object type = json.opt("msgType");
        return type instanceof Number ? WechateTemplateMsgType.getByVaule(((Number) type).intValue()) : null;
    }

    /** The base part of the JSON: msgType, first, remark, url. */
    protected JSONObject getBaseJson() {
        JSONObject json = new JSONObject();
        json.put("msgType", msgType == null ? "" : msgType.getValue());
        json.put("first", checkNull(first));
        json.put("remark", checkNull(remark));
        json.put("url", checkNull(url));
        return json;
    }

    /** Takes first, remark and url (and the type, when this message has none) of the JSON (toJsonStr). */
    protected void fillBaseInfo(String jsonStr) {
        JSONObject json = JSONObject.fromObject(jsonStr);
        if (msgType == null) {
            msgType = typeOf(jsonStr);
        }
        this.first = json.optString("first", null);
        this.remark = json.optString("remark", null);
        this.url = json.optString("url", null);
    }

    /** WeChat's message JSON of the data (keywords) with first and remark. */
    protected JSONObject buildBaseTemplateMsg(String openId, String templateId, JSONObject data) {
        data.put("first", getTemplateMsgNode(first));
        data.put("remark", getTemplateMsgNode(remark));
        JSONObject json = new JSONObject();
        json.put("touser", openId);
        json.put("template_id", templateId);
        json.put("url", getUrl() == null ? "" : getUrl());
        json.put("topcolor", Color.BLACK_LIGHT);
        json.put("data", data);
        return json;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /** The page the message opens; none by default. */
    protected String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** A data node {value, color}. */
    protected JSONObject getTemplateMsgNode(String value) {
        return getTemplateMsgNode(value, Color.BLACK_LIGHT);
    }

    protected JSONObject getTemplateMsgNode(String value, String color) {
        JSONObject node = new JSONObject();
        node.put("value", value == null ? "" : value);
        node.put("color", color);
        return node;
    }

    protected Object checkNull(String value) {
        return value == null ? "" : value;
    }

    protected Object checkNull(Integer value) {
        return value == null ? 0 : value;
    }

    protected Object checkNull(Long value) {
        return value == null ? 0L : value;
    }

    /** A message number of 8 random digits. */
    protected String randomMsgNumber() {
        return String.valueOf(ThreadLocalRandom.current().nextInt(10000000, 100000000));
    }

    protected boolean canEqual(Object other) {
        return other instanceof WechatTemplateMsg;
    }
}
