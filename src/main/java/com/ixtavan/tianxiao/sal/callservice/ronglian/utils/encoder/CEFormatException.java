/*
 * Checked IOException subtype that only carries a caller-supplied message, so callers can catch it
 * apart from other I/O errors.
 */
package com.ixtavan.tianxiao.sal.callservice.ronglian.utils.encoder;

import java.io.IOException;

public class CEFormatException extends IOException {

    private static final long serialVersionUID = 1898428266192958481L;

    public CEFormatException(String s) {
        super(s);
    }
}
