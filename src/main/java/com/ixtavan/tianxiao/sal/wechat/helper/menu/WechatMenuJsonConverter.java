/*
 * Reads the platform's stored menu JSON in two ways. mapClickKeyVsContent walks every level of
 * buttons to collect the text of content buttons by their click key. toWechatMenuJson rebuilds the
 * top-level list and one level of sub-buttons in WeChat's shape, with button mapping each platform
 * button by its MediaType. Both read the same CLICK_KEY field, so the key put on a WeChat click
 * button is the key the map is built on.
 */
package com.ixtavan.tianxiao.sal.wechat.helper.menu;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixtavan.tianxiao.sal.wechat.constant.MediaType;
import com.ixtavan.tianxiao.sal.wechat.constant.custommenu.MenuCustomJsonKey;
import com.ixtavan.tianxiao.sal.wechat.constant.custommenu.WechatMenuBtnType;
import com.ixtavan.tianxiao.sal.wechat.constant.custommenu.WechatMenuJsonKey;
import com.ixtavan.tianxiao.sal.wechat.dto.mediatype.OrgWechatDto;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * The platform's menu JSON (MenuCustomJsonKey: {"list":[{name, mediaType, content, url, mediaId, note, clickKey,
 * subButton:[..]}]}) and WeChat's (WechatMenuJsonKey: {"button":[{type, name, key|url|media_id, sub_button}]}):
 * a text button is a click button (its clickKey), a material one a media_id button, a link one a view button.
 */
public final class WechatMenuJsonConverter {

    private WechatMenuJsonConverter() {
    }

    /** The text of each text button, by its click key. */
    public static Map<String, String> mapClickKeyVsContent(String menuJson) {
        Map<String, String> map = new HashMap<>();
        // A blank menu gives an empty map rather than a parse error.
        if (StringUtils.isBlank(menuJson)) {
            return map;
        }
        JSONArray list = JSON.parseObject(menuJson).getJSONArray(MenuCustomJsonKey.BUTTON);
        collect(list, map);
        return map;
    }

    private static void collect(JSONArray buttons, Map<String, String> map) {
        if (buttons == null) {
            return;
        }
        for (int i = 0; i < buttons.size(); i++) {
            JSONObject button = buttons.getJSONObject(i);
            // Sub-buttons are visited before the button itself, at any depth, so when a click key
            // repeats, the entry visited last wins.
            collect(button.getJSONArray(MenuCustomJsonKey.SUB_BUTTON), map);
            // Only CONTENT buttons with a non-blank click key are kept; buttons of every other
            // type are skipped.
            if (MediaType.getByVaule(button.getInteger(MenuCustomJsonKey.TYPE)) == MediaType.CONTENT
                    && StringUtils.isNotBlank(button.getString(MenuCustomJsonKey.CLICK_KEY))) {
                map.put(button.getString(MenuCustomJsonKey.CLICK_KEY), button.getString(MenuCustomJsonKey.CONTENT));
            }
        }
    }

    /** WeChat's menu JSON of the platform's, the org-page links made for the org. */
    public static String toWechatMenuJson(String menuJson, OrgWechatDto org) {
        JSONArray wechatButtons = new JSONArray();
        JSONArray list = JSON.parseObject(menuJson).getJSONArray(MenuCustomJsonKey.BUTTON);
        // A missing button list gives a menu with an empty button array.
        for (int i = 0; list != null && i < list.size(); i++) {
            JSONObject button = list.getJSONObject(i);
            JSONArray subs = button.getJSONArray(MenuCustomJsonKey.SUB_BUTTON);
            // A button with sub-buttons becomes a parent holding only its name and the converted
            // sub-buttons; its own type, URL and media id are dropped. Sub-buttons are converted
            // one level deep only.
            if (subs != null && !subs.isEmpty()) {
                JSONArray wechatSubs = new JSONArray();
                for (int j = 0; j < subs.size(); j++) {
                    wechatSubs.add(button(subs.getJSONObject(j), org));
                }
                JSONObject parent = new JSONObject();
                parent.put(WechatMenuJsonKey.NAME, button.getString(MenuCustomJsonKey.NAME));
                parent.put(WechatMenuJsonKey.SUB_BUTTON, wechatSubs);
                wechatButtons.add(parent);
            } else {
                // A button whose sub-button list is missing or empty is converted as a leaf.
                wechatButtons.add(button(button, org));
            }
        }
        JSONObject menu = new JSONObject();
        menu.put(WechatMenuJsonKey.BUTTON, wechatButtons);
        return menu.toJSONString();
    }

    /**
     * Maps one platform button to WeChat's form. CONTENT becomes a CLICK button with its click
     * key, and IMAGE and VOICE become a MEDIA_ID button with the media id. NEWS becomes a
     * VIEW_LIMITED button, also with the media id. Anything else, including a type getByVaule does
     * not match, becomes a VIEW button with a URL.
     */
    private static JSONObject button(JSONObject button, OrgWechatDto org) {
        JSONObject wechat = new JSONObject();
        wechat.put(WechatMenuJsonKey.NAME, button.getString(MenuCustomJsonKey.NAME));
        MediaType type = MediaType.getByVaule(button.getInteger(MenuCustomJsonKey.TYPE));
        if (type == MediaType.CONTENT) {
            wechat.put(WechatMenuJsonKey.TYPE, WechatMenuBtnType.CLICK.getValue());
            wechat.put(WechatMenuJsonKey.CLICK_KEY, button.getString(MenuCustomJsonKey.CLICK_KEY));
        } else if (type == MediaType.IMAGE || type == MediaType.VOICE) {
            wechat.put(WechatMenuJsonKey.TYPE, WechatMenuBtnType.MEDIA_ID.getValue());
            wechat.put(WechatMenuJsonKey.MEDIA_ID, button.getString(MenuCustomJsonKey.MEDIA_ID));
        } else if (type == MediaType.NEWS) {
            wechat.put(WechatMenuJsonKey.TYPE, WechatMenuBtnType.VIEW_LIMITED.getValue());
            wechat.put(WechatMenuJsonKey.MEDIA_ID, button.getString(MenuCustomJsonKey.MEDIA_ID));
        } else {
            String url = button.getString(MenuCustomJsonKey.URL);
            // A stored URL wins; only when it is blank does the type build the org's link, so a
            // link button with url "" gets type.getUrl(org). With no type and no URL, the button
            // keeps a blank or null URL.
            if (StringUtils.isBlank(url) && type != null) {
                url = type.getUrl(org);
            }
            wechat.put(WechatMenuJsonKey.TYPE, WechatMenuBtnType.VIEW.getValue());
            wechat.put(WechatMenuJsonKey.URL, url);
        }
        return wechat;
    }
}
