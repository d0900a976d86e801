package com.ixtavan.tianxiao.sal.wechat.dto.wechatapi;

import lombok.Data;

/**
 * WeChat's answer of errcode (0: done) and errmsg.
 */
@Data
public class WechatApiResponse {
    private Integer errcode;
    private String errmsg;

    public boolean isError() {
        return errcode != null && errcode != 0;
    }
}
