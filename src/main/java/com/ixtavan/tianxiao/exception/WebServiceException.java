package com.ixtavan.tianxiao.exception;

/**
 * A call to an outside web service failed (transport, sign-in or an error answer).
 */
public class WebServiceException extends RuntimeException {

    private static final long serialVersionUID = -2870436702310815466L;

    public WebServiceException(String message) {
        super(message);
    }

    public WebServiceException(Throwable cause) {
        super(cause);
    }
}
