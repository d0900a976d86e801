package com.ixtavan.tianxiao.sal.marketing.commons.utils;

import com.ixtavan.tianxiao.sal.marketing.commons.enums.ConstantEnums;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import net.sf.json.JSONArray;

/**
 * Test helper: the mails the SMTP stand-in (stubs SmtpStandIn) received for an address, read from its path on the
 * stand-ins' HTTP port (-Dstubs.http.port, 18080 by default); waits up to 10 s for the first one, since exports are
 * mailed in the background.
 */
public final class SentMails {

    private SentMails() {
    }

    public static JSONArray to(String address) throws Exception {
        String url = "http://" + ConstantEnums.MAILBOX_SMTPSERVIER.value() + ":" + System.getProperty("stubs.http.port", "18080")
                + "/mail/messages?to=" + URLEncoder.encode(address, "UTF-8");
        for (int i = 0; i < 50; i++) {
            try (InputStream in = new URL(url).openStream()) {
                JSONArray mails = JSONArray.fromObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                if (!mails.isEmpty()) {
                    return mails;
                }
            }
            Thread.sleep(200);
        }
        return new JSONArray();
    }
}
