/*
 * Holds push token settings as a Lombok data bean; device_domain starts at 1 unless set.
 */
package com.ixtavan.tianxiao.dto.push;

import lombok.Data;

@Data
public class PushTokenConfig {

    private String biz_type;

    private String user_id;

    private Integer device_domain = 1;

    private Integer ct;

    private String deviceId;

    private Integer deviceType;

    private String salt;

}
