/*
 * Constructors only set the inherited errorCode and message fields, which CustomException's
 * getters read with their fallbacks.
 */
package com.ixtavan.tianxiao.exception;

import com.ixtavan.tianxiao.dto.UniverseErrorCode;
import com.ixtavan.tianxiao.enums.CommonErrorCode;

/**
 * A request parameter is not acceptable; the code is CommonErrorCode.PARAM_ERROR unless given.
 */
public class ParameterException extends CustomException {

    private static final long serialVersionUID = 4373531484717950418L;

    public ParameterException() {
        this.errorCode = CommonErrorCode.PARAM_ERROR;
    }

    public ParameterException(String message) {
        this.errorCode = CommonErrorCode.PARAM_ERROR;
        this.message = message;
    }

    /**
     * Any code may be passed; a null one reads back as CommonErrorCode.UNKNOW, and a null message
     * reads back as that code's message.
     */
    public ParameterException(UniverseErrorCode errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }
}
