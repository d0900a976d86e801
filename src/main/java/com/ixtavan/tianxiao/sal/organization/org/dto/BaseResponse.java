package com.ixtavan.tianxiao.sal.organization.org.dto;

import com.ixtavan.tianxiao.enums.ResponseStatus;

import lombok.Data;

/**
 * A response: its status, the error when there is one, and the data.
 */
@Data
public class BaseResponse {
    private ResponseStatus status;
    private ResponseError error;
    private Object data;
}
