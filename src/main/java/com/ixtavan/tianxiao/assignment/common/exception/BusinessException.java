package com.ixtavan.tianxiao.assignment.common.exception;

import com.ixtavan.tianxiao.assignment.common.errorcode.UniverseErrorCode;

/**
 * A business rule was broken: the error code and the message for the user.
 */
public class BusinessException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final UniverseErrorCode errorCode;

    public BusinessException(UniverseErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public UniverseErrorCode getErrorCode() {
        return errorCode;
    }
}
