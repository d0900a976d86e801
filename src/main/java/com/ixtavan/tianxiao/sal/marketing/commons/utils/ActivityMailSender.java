package com.ixtavan.tianxiao.sal.marketing.commons.utils;

import com.ixtavan.tianxiao.sal.marketing.commons.enums.ConstantEnums;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.date.DateUtil;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.mail.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activity mails from the mailbox of the settings (ConstantEnums MAILBOX_*).
 */
public final class ActivityMailSender {

    private static final Logger log = LoggerFactory.getLogger(ActivityMailSender.class);

    private ActivityMailSender() {
    }

    /** A mail to one receiver; a null from is the activity mailbox. */
    public static Mail createMail(String to, String from, String subject, String content) {
        Mail mail = new Mail();
        mail.setFrom(from == null ? ConstantEnums.MAILBOX_FROM.value() : from);
        mail.addToAddress(to);
        mail.setSubject(subject);
        mail.setContent(content);
        return mail;
    }

    /**
     * Writes the rows into an .xls file and attaches it named names[0] (UncheckedIOException when it can't). The
     * local file has a unique name, so concurrent exports of the same name don't share it.
     */
    public static void addAttache(Mail mail, List<Map<String, String>> rows, String[] names) {
        File file;
        try {
            file = ExcelHelper.exportToExcelLocalFileFromMap(rows, UUID.randomUUID() + "_" + names[0]);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (file != null) {
            AttachBean attach = new AttachBean();
            attach.setCid(names[0]);
            attach.setFile(file);
            attach.setFileName(names[0]);
            mail.addAttach(attach);
        }
    }

    /**
     * Sends the mail: in the calling thread when sync (failures are thrown, as IllegalStateException
     * when checked), else on MailSendExecutor (failures are logged). The attached files are deleted
     * afterwards.
     */
    public static void sendMail(final String to, final Mail mail, boolean sync) {
        if (sync) {
            try {
                send(mail);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException("can not send the mail to " + to, e);
            }
            return;
        }
        MailSendExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    send(mail);
                } catch (Exception e) {
                    log.error("[ActivityMail] can not send to {}", to, e);
                }
            }
        });
    }

    /** Sends the rows as "activityId_date.xls" with the subject and content, in the calling thread. */
    public static void sendMail(String to, String subject, String content, Long activityId,
            List<Map<String, String>> rows) {
        Mail mail = createMail(to, null, subject, content);
        addAttache(mail, rows, new String[] {activityId + "_" + DateUtil.getStrByDate(new Date()) + ".xls"});
        sendMail(to, mail, true);
    }

    private static void send(Mail mail) throws Exception {
        String host = ConstantEnums.MAILBOX_SMTPSERVIER.value();
        String username = ConstantEnums.MAILBOX_USERNAME.value();
        String password = ConstantEnums.MAILBOX_PASSWORD.value();
        Session session;
        if (GenericsUtils.notNullAndEmpty(username) && GenericsUtils.notNullAndEmpty(password)) {
            session = MailUtils.createSession(host, username, password);
        } else {
            session = MailUtils.createSession(host);
        }
        try {
            MailUtils.send(session, mail);
        } finally {
            for (AttachBean attach : mail.getAttachs()) {
                attach.getFile().delete();
            }
        }
    }
}
