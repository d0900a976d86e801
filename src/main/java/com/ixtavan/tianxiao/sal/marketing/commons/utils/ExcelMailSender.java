package com.ixtavan.tianxiao.sal.marketing.commons.utils;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mails export files (e.g. the vote details) from the activity mailbox, in the calling thread; a
 * failure is logged.
 */
public final class ExcelMailSender {

    private static final Logger log = LoggerFactory.getLogger(ExcelMailSender.class);

    private ExcelMailSender() {
    }

    public static void sendMail(String to, String subject, String content, File[] files) {
        Mail mail = ActivityMailSender.createMail(to, null, subject, content);
        for (File file : files) {
            mail.addAttach(file);
        }
        try {
            ActivityMailSender.sendMail(to, mail, true);
        } catch (Exception e) {
            log.error("[ExcelMail] can not send to {}", to, e);
        }
    }
}
