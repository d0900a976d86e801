package com.ixtavan.tianxiao.sal.wechat.dto.qrcode;

import lombok.Data;

/**
 * A parametric QR code WeChat made (qrcode/create): its ticket (the image is showqrcode?ticket=), lifetime (null:
 * permanent) and the URL it encodes.
 */
@Data
public class QRCodeDto {
    private String ticket;
    private Integer expireSeconds;
    private String url;
}
