/*
 * Lombok @Data bean with the same fields as ChannelRequest, except that channelType is a String.
 */
package com.ixtavan.tianxiao.sal.push.dto;

import lombok.Data;

@Data
public class PushBindChannel {
    private String channelType;
    private String deviceToken;
    // IOS 必填
    private String appId="1234";
    // 0：开发者模式， 1：正式版
    private Integer developStatus;
    // 必填
    private Integer deployStatus;

}
