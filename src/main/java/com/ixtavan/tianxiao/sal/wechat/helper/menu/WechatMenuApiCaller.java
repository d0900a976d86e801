/*
 * Sends the menu create and delete calls with the account's access token. WeChat's errcode and
 * errmsg come back as a WechatApiResponse instead of being thrown, but transport failures and
 * non-200 statuses still throw from WechatHttpHelper.
 */
package com.ixtavan.tianxiao.sal.wechat.helper.menu;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtavan.tianxiao.sal.wechat.dto.wechatapi.WechatApiResponse;
import com.ixtavan.tianxiao.sal.wechat.helper.common.WechatHttpHelper;

import java.util.Map;

/**
 * WeChat's custom menu API (menu/create, menu/delete); the answers are returned, not thrown.
 */
public final class WechatMenuApiCaller {

    private WechatMenuApiCaller() {
    }

    /** Creates the menu {"button":[...]} (WeChat's menu JSON). */
    public static WechatApiResponse createMenu(String accessToken, Map<String, Object> menu) {
        // The map is serialised with fastjson and sent through the String overload.
        return createMenu(accessToken, JSON.toJSONString(menu));
    }

    public static WechatApiResponse createMenu(String accessToken, String menuJson) {
        return response(WechatHttpHelper.postUnchecked(WechatHttpHelper.apiUrlWithToken("/cgi-bin/menu/create", accessToken),
                menuJson));
    }

    public static WechatApiResponse deleteMenu(String accessToken) {
        return response(WechatHttpHelper.getUnchecked(WechatHttpHelper.apiUrlWithToken("/cgi-bin/menu/delete", accessToken)));
    }

    /**
     * errcode stays null when the answer lacks it, so callers should not unbox it without a check.
     */
    private static WechatApiResponse response(JSONObject answer) {
        WechatApiResponse response = new WechatApiResponse();
        response.setErrcode(answer.getInteger("errcode"));
        response.setErrmsg(answer.getString("errmsg"));
        return response;
    }
}
