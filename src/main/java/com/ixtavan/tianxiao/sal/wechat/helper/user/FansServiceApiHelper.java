/*
 * Reads an account's followers from WeChat's user API and writes remarks. All follower paging goes
 * through page, which calls user/get with a next_openid cursor. getAllFansOpenIdList loops over
 * page, and getFansCount reads only total from the first page. token builds the ordered query map
 * that each GET here starts from. getFansInfo maps a user/info answer onto a new Fans that is not
 * saved.
 */
package com.ixtavan.tianxiao.sal.wechat.helper.user;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixtavan.tianxiao.dal.wechat.po.Fans;
import com.ixtavan.tianxiao.sal.wechat.helper.common.WechatHttpHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * WeChat's user management API: the follower list (user/get, 10000 openids a page), a fan's profile (user/info)
 * and remarks (user/info/updateremark).
 */
public final class FansServiceApiHelper {

    private FansServiceApiHelper() {
    }

    /** The number of followers of the account. */
    public static int getFansCount(String accessToken) {
        // An empty next_openid asks for the first page, and only its total field is used.
        return page(accessToken, "").getIntValue("total");
    }

    /** The openids of all followers, in WeChat's order. */
    public static List<String> getAllFansOpenIdList(String accessToken) {
        List<String> openIds = new ArrayList<>();
        // An empty cursor starts the listing from the beginning.
        String next = "";
        while (true) {
            JSONObject answer = page(accessToken, next);
            JSONObject data = answer.getJSONObject("data");
            JSONArray page = data == null ? null : data.getJSONArray("openid");
            // Stops when the answer has no data or an empty openid array; an account with no
            // followers therefore ends after one call.
            if (page == null || page.isEmpty()) {
                break;
            }
            for (int i = 0; i < page.size(); i++) {
                openIds.add(page.getString(i));
            }
            // WeChat's next_openid becomes the cursor for the following call.
            next = answer.getString("next_openid");
            // Stops on a blank cursor or once the collected count reaches total. For example,
            // total 25000 takes pages of 10000, 10000 and 5000 and stops after the third, because
            // 25000 >= 25000.
            if (StringUtils.isBlank(next) || openIds.size() >= answer.getIntValue("total")) {
                break;
            }
        }
        return openIds;
    }

    public static HashSet<String> getAllFansOpenIdHashSet(String accessToken) {
        // The same openids as the list, with duplicates removed and no order kept.
        return new HashSet<>(getAllFansOpenIdList(accessToken));
    }

    /** The fan's profile as a Fans (not stored); a fan who does not follow has subscribe 0 and no profile. */
    public static Fans getFansInfo(String accessToken, String openId) {
        Map<String, Object> query = token(accessToken);
        query.put("openid", openId);
        // zh_CN asks WeChat for the city, province and country names in Chinese.
        query.put("lang", "zh_CN");
        JSONObject info = WechatHttpHelper.get(WechatHttpHelper.apiUrl("/cgi-bin/user/info", query));
        Fans fans = new Fans();
        fans.setOpenId(info.getString("openid"));
        fans.setSubscribe(info.getIntValue("subscribe"));
        // Nickname, head image url and remark become "" when missing, while city, country,
        // province and language can stay null.
        fans.setNick(StringUtils.defaultString(info.getString("nickname")));
        fans.setSex(info.getIntValue("sex"));
        fans.setCity(info.getString("city"));
        fans.setCountry(info.getString("country"));
        fans.setProvince(info.getString("province"));
        fans.setLanguage(info.getString("language"));
        fans.setHeadImgUrl(StringUtils.defaultString(info.getString("headimgurl")));
        fans.setRemark(StringUtils.defaultString(info.getString("remark")));
        fans.setGroupId(info.getIntValue("groupid"));
        // subscribe_time is in seconds, so it is multiplied by 1000 for Date; e.g. 1500000000
        // becomes 1500000000000 ms. Without the key the time stays unset.
        if (info.containsKey("subscribe_time")) {
            fans.setSubscribeTime(new Date(info.getLongValue("subscribe_time") * 1000));
        }
        return fans;
    }

    public static void remark(String accessToken, String openId, String remark) {
        JSONObject body = new JSONObject();
        body.put("openid", openId);
        body.put("remark", remark);
        WechatHttpHelper.post(WechatHttpHelper.apiUrlWithToken("/cgi-bin/user/info/updateremark", accessToken),
                body.toJSONString());
    }

    private static JSONObject page(String accessToken, String nextOpenId) {
        Map<String, Object> query = token(accessToken);
        query.put("next_openid", nextOpenId);
        return WechatHttpHelper.get(WechatHttpHelper.apiUrl("/cgi-bin/user/get", query));
    }

    private static Map<String, Object> token(String accessToken) {
        // LinkedHashMap keeps insertion order, so access_token stays the first entry and later
        // parameters follow in the order added.
        Map<String, Object> query = new LinkedHashMap<>();
        query.put("access_token", accessToken);
        return query;
    }
}
