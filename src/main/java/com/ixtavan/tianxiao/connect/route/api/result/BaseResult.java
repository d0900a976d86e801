package com.ixtavan.tianxiao.connect.route.api.result;

import java.io.Serializable;

/**
 * Common part of the connect API results: whether the call succeeded, a code and a message.
 */
public class BaseResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success;
    private int code;
    private String msg;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
