package com.ixtavan.tianxiao.util.exception;

import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;

/**
 * Argument checks that fail with a BussinessException (PARAM_ERROR) carrying the message.
 */
public final class BussinessPreconditions {

    private BussinessPreconditions() {
    }

    public static void checkArgument(boolean expression, String message) {
        if (!expression) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, message);
        }
    }
}
