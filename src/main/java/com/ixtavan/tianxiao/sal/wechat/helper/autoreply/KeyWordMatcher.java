package com.ixtavan.tianxiao.sal.wechat.helper.autoreply;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixtavan.tianxiao.dal.wechat.po.OrgWechatReplyForKeyword;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Finds the keyword reply of a fan's text. A reply's keyword is the list [{'keyword':..,'isExactMatch':1|0}]:
 * exact keywords match the whole text (trimmed), the others any text that contains them. An exact match wins
 * over a contained one; among equals the first reply of the list.
 */
public final class KeyWordMatcher {

    private KeyWordMatcher() {
    }

    /** Null when no reply matches. */
    public static OrgWechatReplyForKeyword match(String text, List<OrgWechatReplyForKeyword> replies) {
        if (StringUtils.isBlank(text) || replies == null) {
            return null;
        }
        String trimmed = text.trim();
        OrgWechatReplyForKeyword contained = null;
        for (OrgWechatReplyForKeyword reply : replies) {
            for (Object item : keywords(reply.getKeyword())) {
                JSONObject keyword = (JSONObject) item;
                String word = keyword.getString("keyword");
                if (StringUtils.isEmpty(word)) {
                    continue;
                }
                if (keyword.getIntValue("isExactMatch") == 1) {
                    if (trimmed.equals(word.trim())) {
                        return reply;
                    }
                } else if (contained == null && trimmed.contains(word.trim())) {
                    contained = reply;
                }
            }
        }
        return contained;
    }

    private static JSONArray keywords(String keyword) {
        if (StringUtils.isBlank(keyword)) {
            return new JSONArray();
        }
        try {
            return JSON.parseArray(keyword);
        } catch (Exception e) {
            // a plain word: an exact keyword
            JSONObject one = new JSONObject();
            one.put("keyword", keyword);
            one.put("isExactMatch", 1);
            JSONArray list = new JSONArray();
            list.add(one);
            return list;
        }
    }
}
