package com.ixtavan.tianxiao.sal.callservice.dto;

import lombok.Data;

/**
 * A call's recording URL and its duration (OrgCallService).
 */
@Data
public class CallUrlAndDurationResponseDto {
    private String url;
    private Integer duration;
}
