/*
 * Constructors fill the inherited errorCode and message; without a message, getMessage gives the
 * error code's own message.
 */
package com.ixtavan.tianxiao.exception;

import com.ixtavan.tianxiao.dto.UniverseErrorCode;
import com.ixtavan.tianxiao.enums.CommonErrorCode;

/**
 * The caller may not do this; the code is CommonErrorCode.PERMISSION_DENY unless given.
 */
public class PermissionException extends CustomException {

    private static final long serialVersionUID = -6391270425716043520L;

    public PermissionException() {
        this.errorCode = CommonErrorCode.PERMISSION_DENY;
    }

    public PermissionException(String message) {
        this.errorCode = CommonErrorCode.PERMISSION_DENY;
        this.message = message;
    }

    /**
     * Takes any code and no message, so the text shown is that code's message; a null code reads
     * back as UNKNOW.
     */
    public PermissionException(UniverseErrorCode errorCode) {
        this.errorCode = errorCode;
    }
}
