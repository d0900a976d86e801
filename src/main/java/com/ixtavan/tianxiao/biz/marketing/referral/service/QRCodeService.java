/*
 * Renders content as a QR code, either returned as bytes or written to a stream.
 */
package com.ixtavan.tianxiao.biz.marketing.referral.service;

import java.io.OutputStream;

public interface QRCodeService {
    byte[] findQRCode(String content);

    void createQRCode(String content, OutputStream outputStream);
}
