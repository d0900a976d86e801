package com.ixtavan.tianxiao.sal.marketing.commons.exceptions;

/**
 * An unchecked failure of a marketing operation; it rolls back the transaction it leaves.
 */
public class BusinessException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public BusinessException(String message) {
        super(message);
    }
}
