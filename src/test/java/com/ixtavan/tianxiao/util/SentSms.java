package com.ixtavan.tianxiao.util;

import com.ixtavan.tianxiao.util.httpclient.HttpClientUtils;
import com.ixtavan.tianxiao.util.properties.PropertiesReader;

import java.util.Collections;

/**
 * Test helper: the texts the SMS gateway stand-in (stubs SmsStandIn) got for a mobile, as the JSON array its
 * /sms/sent path answers, beside the sms.send.url the program sends to.
 */
public final class SentSms {

    private SentSms() {
    }

    public static String to(String mobile) {
        String url = PropertiesReader.getValue("url", "sms.send.url").replace("/sms/send", "/sms/sent");
        return HttpClientUtils.doGet(url, Collections.singletonMap("mobile", mobile));
    }
}
