package com.ixtavan.tianxiao.sal.wechat.api;

/**
 * QR codes of an org's official account.
 */
public interface WechatQRCodeService {

    /** The image of the account's follow QR code with the org's name on it; null when the org has no account. */
    String getQRCodeHeadImgUrl(Integer orgId);
}
