/*
 * Lombok @Data request bean for a push channel; every field is a boxed Integer or String, so each
 * one starts as null.
 */
package com.ixtavan.tianxiao.sal.push.dto;

import lombok.Data;

@Data
public class ChannelRequest {
    private Integer channelType;
    private String deviceToken;
    // 0：开发者模式， 1：正式版
    private Integer developStatus;
    //IOS 必填
    private String appId;
    //必填
    private Integer deployStatus;

}
