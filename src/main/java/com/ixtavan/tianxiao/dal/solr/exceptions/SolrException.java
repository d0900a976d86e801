/*
 * Unchecked exception that carries an error code; when none was given, getErrorCode falls back to
 * CommonErrorCode.UNKNOW and getMessage to that code's message.
 */
package com.ixtavan.tianxiao.dal.solr.exceptions;

import com.ixtavan.tianxiao.dto.UniverseErrorCode;
import com.ixtavan.tianxiao.enums.CommonErrorCode;

public class SolrException extends RuntimeException {

    private static final UniverseErrorCode DEFAULT_ERRORCODE = CommonErrorCode.UNKNOW;

    protected String                         message;
    protected UniverseErrorCode              errorCode;

    public SolrException() {
        super();
    }

    public SolrException(UniverseErrorCode errorCode) {
        super();
        this.errorCode = errorCode;
        // The message is captured at construction, so getMessage returns it directly instead of
        // reading it from the code again.
        this.message = errorCode.getMessage();
    }

    public final UniverseErrorCode getErrorCode() {
        if (errorCode == null) {
            return DEFAULT_ERRORCODE;
        }
        return errorCode;
    }

    @Override
    public final String getMessage() {
        if (message == null) {
            return getErrorCode().getMessage();
        }
        return message;
    }
}
