package com.ixtavan.tianxiao.dto.smstoken;

import com.ixtavan.tianxiao.util.CourseSmsTokenUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Who a link sent to a student (by SMS or WeChat) is for: the org, the official account (app id), the student and
 * the fan (openid). As a token it is the URL-safe Base64 of its JSON, signed as CourseSmsTokenUtil signs.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class StudentSmsTokenDto {
    private Long orgId;
    private String wechatAppId;
    private Long studentId;
    private String openId;

    public String toTokenStr() {
        JSONObject json = new JSONObject();
        json.put("orgId", orgId);
        json.put("wechatAppId", wechatAppId);
        json.put("studentId", studentId);
        json.put("openId", openId);
        return CourseSmsTokenUtil.signed(Base64.getUrlEncoder().withoutPadding().encodeToString(json.toJSONString().getBytes(StandardCharsets.UTF_8)));
    }

    /** The token's content; IllegalArgumentException for a token that is not one or not signed. */
    public static StudentSmsTokenDto fromTokenStr(String token) {
        String json = new String(Base64.getUrlDecoder().decode(CourseSmsTokenUtil.payloadOf(token)), StandardCharsets.UTF_8);
        JSONObject object = JSON.parseObject(json);
        if (object == null) {
            throw new IllegalArgumentException("not a token: " + token);
        }
        return new StudentSmsTokenDto(object.getLong("orgId"), object.getString("wechatAppId"), object.getLong("studentId"),
                object.getString("openId"));
    }
}
