package com.ixtavan.tianxiao.sal.marketing.activity.dto;

import lombok.Data;

/**
 * What a shared activity or article shows: title, text, image and link, and the org behind it.
 */
@Data
public class ShareDto {
    private String title;
    private String content;
    private String imageUrl;
    private String shareUrl;
    private String webAuthUrl;
    private Long orgId;
    private String orgName;
    private String orgLogo;
    private Long orgNumber;
    private String orgQrCode;
    private String orgWeiPage;
}
