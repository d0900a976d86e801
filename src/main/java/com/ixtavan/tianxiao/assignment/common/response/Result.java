package com.ixtavan.tianxiao.assignment.common.response;

import java.io.Serializable;

import lombok.Data;

/**
 * Reply of the ERP API (code 0 means success) and the base of the paged reply ResultDto.
 */
@Data
public class Result implements Serializable {

    private static final long serialVersionUID = 1L;

    private long code;
    private String msg;
    private Object data;

    public Result() {
    }

    public Result(Object data) {
        this.data = data;
    }
}
