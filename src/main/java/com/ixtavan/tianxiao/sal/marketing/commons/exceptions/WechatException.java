package com.ixtavan.tianxiao.sal.marketing.commons.exceptions;

/**
 * WeChat refused to set up an activity's account side (QR code, reply); it rolls back the transaction
 * it leaves.
 */
public class WechatException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public WechatException(String message) {
        super(message);
    }
}
