/*
 * Adds a data payload of any type to BaseResult's success flag, code and message; the boolean
 * constructor sets only the success flag.
 */
package com.ixtavan.tianxiao.sal.wx.result;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A BaseResult that carries the call's data.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class CommonDataResult<T> extends BaseResult {

    private static final long serialVersionUID = 1L;

    private T data;

    public CommonDataResult() {
    }

    public CommonDataResult(boolean success) {
        setSuccess(success);
    }
}
