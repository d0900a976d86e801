package com.ixtavan.tianxiao.dto;

import com.ixtavan.tianxiao.util.ErrorCodeUtil;

import java.io.Serializable;

import lombok.Data;

/**
 * Response body: code 0 with data on success; otherwise the universe error code and a message.
 */
@Data
public class WebResponse<T> implements Serializable {

    private static final long serialVersionUID = 3212462938517436751L;

    public static final int SUCCESS_CODE = 0;

    private int code = SUCCESS_CODE;
    private String msg;
    private T data;

    public WebResponse() {
    }

    public WebResponse(T data) {
        this.data = data;
    }

    public WebResponse(UniverseErrorCode errorCode) {
        setErrorCode(errorCode);
    }

    /**
     * msg replaces the error code's own message.
     */
    public WebResponse(UniverseErrorCode errorCode, String msg) {
        setErrorCode(errorCode);
        this.msg = msg;
    }

    /**
     * Sets code and msg from the error code.
     */
    public void setErrorCode(UniverseErrorCode errorCode) {
        this.code = ErrorCodeUtil.getUniverseErrorCode(errorCode);
        this.msg = errorCode.getMessage();
    }
}
