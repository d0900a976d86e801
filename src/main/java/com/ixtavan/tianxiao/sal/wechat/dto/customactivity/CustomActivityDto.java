package com.ixtavan.tianxiao.sal.wechat.dto.customactivity;

import lombok.Data;

/**
 * An activity's presence on the org's WeChat account: the QR code a fan scans to follow the
 * account and join, the reply keyword, the page link, and the account standing in for the org's
 * (replaceOrgId) when there is one.
 */
@Data
public class CustomActivityDto {
    private Integer activityId;
    private Integer activityType;
    private String authorizerAppId;
    private String qrCodeUrl;
    private String webAuthUrl;
    private String keyWord;
    private Integer replaceOrgId;
}
