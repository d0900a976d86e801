/*
 * Carries the common parameters of an app request, inheriting Serializable through BaseDto;
 * validate only checks that an auth token is present.
 */
package com.ixtavan.tianxiao.dto.mobile;

import com.ixtavan.tianxiao.dto.BaseDto;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * Common parameters every app request carries.
 */
@Data
public class AppBaseRequest extends BaseDto {

    private static final long serialVersionUID = -1542367725373349385L;

    private String current_version;
    private String api_version;
    private String platform;
    private String platform_os;
    private String device_uuid;
    private String device_imei;
    private String device_mac;
    private String app_channel;
    private String signature;
    private String timestamp;
    private String auth_token;

    /**
     * True when the request carries an auth token.
     */
    public boolean validate() {
        // Only auth_token is checked: null, empty or whitespace gives false. signature and
        // timestamp are not checked here.
        return StringUtils.isNotBlank(auth_token);
    }
}
