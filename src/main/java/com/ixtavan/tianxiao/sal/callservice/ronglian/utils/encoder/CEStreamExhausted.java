/*
 * Message-less checked IOException subtype, told apart from other I/O failures only by its type.
 */
package com.ixtavan.tianxiao.sal.callservice.ronglian.utils.encoder;

import java.io.IOException;

public class CEStreamExhausted extends IOException {

    private static final long serialVersionUID = 2346280250093990602L;
}
