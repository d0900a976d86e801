package com.ixtavan.tianxiao.dal.org.dto;

import lombok.Data;

/**
 * Conditions of a cloud source list: org, tag, name part and business type (null: any).
 */
@Data
public class WxCloudSourceDto {

    private Long orgId;

    private String tag;

    private String nameKey;

    private Integer bizType;

}
