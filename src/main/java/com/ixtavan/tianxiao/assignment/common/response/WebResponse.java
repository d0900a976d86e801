package com.ixtavan.tianxiao.assignment.common.response;

import com.ixtavan.tianxiao.assignment.common.errorcode.UniverseErrorCode;
import com.ixtavan.tianxiao.assignment.common.util.ErrorCodeUtil;

import java.io.Serializable;

import lombok.Data;

/**
 * Response body: code 0 with data on success; otherwise the universe error code and a message.
 */
@Data
public class WebResponse<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private int code;
    private String msg;
    private T data;

    public WebResponse() {
    }

    public WebResponse(T data) {
        this.data = data;
    }

    public WebResponse(UniverseErrorCode errorCode) {
        this.code = ErrorCodeUtil.getUniverseErrorCode(errorCode);
        this.msg = errorCode.getMessage();
    }

    /**
     * msg replaces the error code's own message.
     */
    public WebResponse(UniverseErrorCode errorCode, String msg) {
        this.code = ErrorCodeUtil.getUniverseErrorCode(errorCode);
        this.msg = msg;
    }
}
