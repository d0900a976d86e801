/*
 * Holds push authentication fields as a plain data holder; Lombok's @Data generates accessors,
 * equals, hashCode and toString.
 */
package com.ixtavan.tianxiao.dto.push;

import lombok.Data;

@Data
public class PushAuthToken {
    /**
     * Lombok keeps the underscore, so the generated accessors are getBiz_type and setBiz_type.
     */
    private String biz_type;
    private String user_id;
    private Integer device_domain;
    private Integer ct;
    private String device_id;
    private Integer device_type;
    private String salt;
}
