package com.ixtavan.tianxiao.sal.wechat.dto.JSSDK;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * The JS-SDK ticket (jsapi_ticket) of an org's official account, as cached in Redis.
 */
@Data
public class JsApiTicket implements Serializable {

    private static final long serialVersionUID = 1L;

    private String jsApiTicket;
    /** Seconds the ticket lives from createTime. */
    private Integer expiresIn;
    private Integer orgId;
    private String appId;
    private Date createTime;
}
