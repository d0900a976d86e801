/*
 * Builds the parameters a page needs for JS SDK configuration. generate hashes a query string with
 * SHA-1 through JSSDKUtils and stores the signature alongside the inputs, nonce and timestamp.
 */
package com.ixtavan.tianxiao.sal.wechat.dto.JSSDK;

import com.ixtavan.tianxiao.sal.wechat.util.JSSDKUtils;

import java.util.Date;
import java.util.UUID;

import lombok.Data;

@Data
public class JsSDKParamDto {

    // 公众号的参数
    private long timestamp; // 时间戳
    private String nonceStr; // 随机串
    private String signature; // 生成签名
    private String appId; // 公众号appid
    private String accessToken; // 公众号调用接口全局唯一票据
    private String jsapiTicker; // 用于jsapi
    // 关键签名串
    // 签名使用的公众号的jsapiticket 输入的是当前网页的URL，不包含#及其后面部分

    public static JsSDKParamDto generate(String jsapiTicket, String url, String accessToken, String appId) {

        long time = new Date().getTime();
        String randomStr = UUID.randomUUID().toString();
        String shaStrFomat = "jsapi_ticket=%s&noncestr=%s&timestamp=%s&url=%s";
        // Keys appear in alphabetical order; the timestamp is in milliseconds from Date.getTime,
        // and the nonce is a random UUID string.
        String shaStr = String.format(shaStrFomat, jsapiTicket, randomStr, time, url);
        String signature = JSSDKUtils.sha1Encrypt(shaStr);

        JsSDKParamDto jspd = new JsSDKParamDto();
        jspd.setAppId(appId);
        jspd.setAccessToken(accessToken);
        jspd.setJsapiTicker(jsapiTicket);
        // The nonce and timestamp stored here are the same values that were hashed into the
        // signature, so they must be set from these locals and not regenerated.
        jspd.setNonceStr(randomStr);
        jspd.setTimestamp(time);
        jspd.setSignature(signature);
        return jspd;

    }
}
