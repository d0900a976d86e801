package com.ixtavan.tianxiao.sal.wechat.helper.template;

import com.alibaba.fastjson.JSONObject;
import com.ixtavan.tianxiao.sal.wechat.helper.common.WechatHttpHelper;

/**
 * WeChat's template message API: adding a template of the library to the account (template/api_add_template) and
 * sending a template message (message/template/send).
 */
public final class TemplateMsgHelper {

    private TemplateMsgHelper() {
    }

    /** Adds the library template (its short id) to the account; the account's template_id. */
    public static String bindTemplate(String accessToken, String originalTemplateId) {
        JSONObject body = new JSONObject();
        body.put("template_id_short", originalTemplateId);
        return WechatHttpHelper.post(WechatHttpHelper.apiUrlWithToken("/cgi-bin/template/api_add_template", accessToken), body.toJSONString())
                .getString("template_id");
    }

    /** Sends the message (its JSON: touser, template_id, url, data); WeChat's msgid. */
    public static Long sendTemplateMsg(String accessToken, String msgJson) {
        return WechatHttpHelper.post(WechatHttpHelper.apiUrlWithToken("/cgi-bin/message/template/send", accessToken), msgJson).getLong("msgid");
    }
}
