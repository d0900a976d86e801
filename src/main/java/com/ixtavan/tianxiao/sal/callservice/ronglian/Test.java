/*
 * Builds an empty call-detail record, attaches it to a callback request, and posts the record's
 * string form as the parameter calledCdr through HttpClientUtils.doPost, printing whatever
 * response text comes back.
 */
package com.ixtavan.tianxiao.sal.callservice.ronglian;

import com.ixtavan.tianxiao.sal.callservice.dto.CallbackRecordRequest;
import com.ixtavan.tianxiao.sal.callservice.dto.CalledCdr;
import com.ixtavan.tianxiao.util.httpclient.HttpClientUtils;
import com.google.common.collect.Maps;

import java.text.ParseException;
import java.util.Map;

public class Test {

    public static void main(String[] args) throws ParseException {
        CallbackRecordRequest request = new CallbackRecordRequest();
        CalledCdr calledCdr = new CalledCdr();
        request.setCalledCdr(calledCdr);
        Map<String, String> params = Maps.newHashMap();
        // The endpoint receives only this toString text, so the CalledCdr string format decides
        // what gets sent.
        params.put("calledCdr", calledCdr.toString());
        String result = HttpClientUtils.doPost("http://test-crm.example/consult/bidirectionalCallRecord.json", params);
        System.out.println(result);
    }

}
