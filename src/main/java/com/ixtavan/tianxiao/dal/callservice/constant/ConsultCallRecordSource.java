/*
 * Assigns each call-record source an int value, read through getVal.
 */
package com.ixtavan.tianxiao.dal.callservice.constant;

public enum ConsultCallRecordSource {
    ORG_PUSH_CALL(1),
    CALL_SERVICE(2);

    private int val;
    ConsultCallRecordSource(int val) {
        this.val = val;
    }

    public int getVal() {
        return val;
    }
}
