/*
 * Callback payload pairing called and caller detail records with an order id and recording URL.
 */
package com.ixtavan.tianxiao.sal.callservice.dto;

import lombok.Data;

@Data
public class CallbackRecordRequest {
    private CalledCdr calledCdr;
    private CallerCdr callerCdr;
    private String orderid;
    private String recordurl;
}
