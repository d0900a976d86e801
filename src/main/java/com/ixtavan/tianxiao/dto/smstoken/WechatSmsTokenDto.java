/*
 * Holds an organization id and a WeChat app id for an SMS token. fromTokenStr rebuilds one by
 * decoding a token string through CourseSmsTokenUtil and reading both values from the token's
 * parameter map.
 */
package com.ixtavan.tianxiao.dto.smstoken;

import com.ixtavan.tianxiao.util.CourseSmsTokenUtil;

import java.util.Map;

import lombok.Data;

@Data
public class WechatSmsTokenDto extends SmsTokenDto {
    private Long orgId;
    private String wechatAppId;

    /**
     * The private constructor lets fromTokenStr start from an empty object and fill it through the
     * Lombok setters.
     */
    private WechatSmsTokenDto() {
    }
    
    public WechatSmsTokenDto(Long orgId, String wechatAppId) {
        this.orgId = orgId;
        this.wechatAppId = wechatAppId;
    }

    public static WechatSmsTokenDto fromTokenStr(String tokenStr) throws Exception {
        WechatSmsTokenDto obj = new WechatSmsTokenDto();
        CourseSmsTokenUtil.SmsToken token = CourseSmsTokenUtil.decodeToken(tokenStr);
        Map<String, Object> map = token.getParams();
        // A missing key leaves the field null. orgId is parsed from its string form, so a stored
        // 42 or "42" both give 42L, while non-numeric text throws NumberFormatException.
        obj.setOrgId(map.get("orgId") != null ? Long.parseLong(map.get("orgId").toString()) : null);
        obj.setWechatAppId(map.get("wechatAppId") != null ? map.get("wechatAppId").toString() : null);
        return obj;
    }
    
}
