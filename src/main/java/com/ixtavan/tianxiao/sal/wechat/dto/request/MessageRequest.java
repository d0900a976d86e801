package com.ixtavan.tianxiao.sal.wechat.dto.request;

import lombok.Data;

/**
 * What WeChat posts to the message callback: the query's msg_signature, timestamp and nonce, and the body (XML
 * with the encrypted message).
 */
@Data
public class MessageRequest {
    private String msgSignature;
    private String timestamp;
    private String nonce;
    private String postData;
}
