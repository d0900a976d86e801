package com.ixtavan.tianxiao.sal.push.dto;

import java.util.List;

import lombok.Data;

/**
 * An app device asking to receive pushes: the device and its push channels.
 */
@Data
public class BindRequest {

    private String deviceId;

    private String deviceType;

    private String appId;

    private List<ChannelRequest> channels;
}
