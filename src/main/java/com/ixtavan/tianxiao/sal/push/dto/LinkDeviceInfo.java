package com.ixtavan.tianxiao.sal.push.dto;

import com.ixtavan.tianxiao.connect.route.api.model.TianxiaoConnectSession;

import java.util.List;

import lombok.Data;

/**
 * The long-connection platform's answer to a session list: code 1 on success.
 */
@Data
public class LinkDeviceInfo {

    private int code;

    private String msg;

    private List<TianxiaoConnectSession> data;
}
