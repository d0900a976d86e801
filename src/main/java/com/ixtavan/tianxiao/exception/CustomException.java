package com.ixtavan.tianxiao.exception;

import com.ixtavan.tianxiao.dto.UniverseErrorCode;
import com.ixtavan.tianxiao.enums.CommonErrorCode;

/**
 * Base of the business exceptions: carries a UniverseErrorCode and an optional message. Unchecked,
 * as callers rethrow it from methods that do not declare it.
 */
public class CustomException extends RuntimeException {

    private static final long serialVersionUID = -2745263107393580547L;

    protected UniverseErrorCode errorCode;
    protected String message;

    /**
     * Without a code set this returns CommonErrorCode.UNKNOW.
     */
    public UniverseErrorCode getErrorCode() {
        return errorCode == null ? CommonErrorCode.UNKNOW : errorCode;
    }

    /**
     * Falls back to the error code's message when no message was given.
     */
    @Override
    public String getMessage() {
        return message == null ? getErrorCode().getMessage() : message;
    }
}
