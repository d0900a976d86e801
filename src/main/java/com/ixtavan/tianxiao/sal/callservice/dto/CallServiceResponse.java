package com.ixtavan.tianxiao.sal.callservice.dto;

import lombok.Data;

/**
 * Answer of the call service's make-call URL (callservice.makecall.url): status 200 when the call was taken.
 */
@Data
public class CallServiceResponse {
    private int status;
    private String error;
}
