package com.ixtavan.tianxiao.sal.wechat.api;

import com.ixtavan.tianxiao.sal.wechat.dto.JSSDK.JsApiTicket;

/**
 * The JS-SDK ticket (jsapi_ticket) of an org's official account.
 */
public interface JsAPISDKService {

    /** Seconds a ticket is used at most (WeChat issues them for 7200 s). */
    int JS_API_EXPIRED = 7000;

    /** The org's ticket, cached in Redis; null when the org has no account. */
    JsApiTicket retrievalJsApiTicket(Integer orgId);
}
