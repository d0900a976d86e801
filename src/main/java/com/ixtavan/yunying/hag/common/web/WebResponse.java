package com.ixtavan.yunying.hag.common.web;

import lombok.Data;

/**
 * An answer of the HAG service: status 0 is success, else errorcode says why.
 */
@Data
public class WebResponse<T> {
    private int status;
    private T data;
    private String errorcode;
}
