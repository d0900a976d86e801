package com.ixtavan.tianxiao.points.common.exception;

import com.ixtavan.tianxiao.dto.UniverseErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;

/**
 * A broken business rule of the points sub-system: the error code and the message for the user.
 */
public class BusinessException extends BussinessException {

    private static final long serialVersionUID = 1L;

    public BusinessException(UniverseErrorCode errorCode) {
        super(errorCode);
    }

    public BusinessException(UniverseErrorCode errorCode, String message) {
        super(errorCode, message);
    }
}
