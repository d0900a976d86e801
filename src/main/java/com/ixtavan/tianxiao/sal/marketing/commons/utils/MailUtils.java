/*
 * Builds JavaMail sessions for an SMTP host and sends a Mail through them. A caller picks
 * createSession with or without credentials, then passes the session to send. Both session methods
 * share the same properties, so only the auth flag and the authenticator differ. send turns the
 * Mail into a multipart MIME message: the HTML body comes first, then one part for each attached
 * file, and Transport.send delivers it.
 */
package com.ixtavan.tianxiao.sal.marketing.commons.utils;

import com.ixtavan.tianxiao.sal.marketing.commons.enums.ConstantEnums;
import com.ixtavan.tianxiao.util.GenericsUtils;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

/**
 * Sends Mail over SMTP. The server is the host given; its port is the MAILBOX_SMTPPORT setting (25
 * when unset).
 */
public final class MailUtils {

    private MailUtils() {
    }

    public static Session createSession(String host) {
        return Session.getInstance(properties(host, false));
    }

    public static Session createSession(String host, final String username, final String password) {
        // The authenticator supplies the given username and password when the server asks for
        // them, which works only because properties sets mail.smtp.auth to true on this path.
        return Session.getInstance(properties(host, true), new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(username, password);
            }
        });
    }

    private static Properties properties(String host, boolean auth) {
        String port = ConstantEnums.MAILBOX_SMTPPORT.value();
        Properties props = new Properties();
        props.setProperty("mail.transport.protocol", "smtp");
        props.setProperty("mail.smtp.host", host);
        // Trimming lets a padded setting such as " 465 " still be used as port 465.
        props.setProperty("mail.smtp.port", GenericsUtils.isNullOrEmpty(port) ? "25" : port.trim());
        props.setProperty("mail.smtp.auth", String.valueOf(auth));
        return props;
    }

    public static void send(Session session, Mail mail) throws MessagingException, IOException {
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(mail.getFrom()));
        addRecipients(message, Message.RecipientType.TO, mail.getToAddress());
        addRecipients(message, Message.RecipientType.CC, mail.getCcAddress());
        addRecipients(message, Message.RecipientType.BCC, mail.getBccAddress());
        message.setSubject(mail.getSubject(), "UTF-8");
        message.setSentDate(new Date());

        MimeMultipart parts = new MimeMultipart();
        MimeBodyPart body = new MimeBodyPart();
        // A null content is sent as an empty HTML body, so the body part is always present and
        // always first.
        body.setContent(mail.getContent() == null ? "" : mail.getContent(), "text/html;charset=UTF-8");
        parts.addBodyPart(body);
        for (AttachBean attach : mail.getAttachs()) {
            MimeBodyPart part = new MimeBodyPart();
            part.setDataHandler(new DataHandler(new FileDataSource(attach.getFile())));
            // The file name is encoded as a base64 UTF-8 word, so non-ASCII names survive the mail
            // headers.
            part.setFileName(MimeUtility.encodeText(attach.getFileName(), "UTF-8", "B"));
            if (attach.getCid() != null) {
                // Content-ID values need angle brackets, so a cid "a.xls" becomes "<a.xls>". A
                // null cid leaves the header unset.
                part.setContentID("<" + attach.getCid() + ">");
            }
            parts.addBodyPart(part);
        }
        message.setContent(parts);
        // saveChanges updates the MIME headers to match the parts before the message is sent.
        message.saveChanges();
        Transport.send(message);
    }

    private static void addRecipients(MimeMessage message, Message.RecipientType type, List<String> addresses)
            throws MessagingException {
        // An empty list adds no recipients of that type. An address that does not parse throws and
        // stops the whole send.
        for (String address : addresses) {
            message.addRecipient(type, new InternetAddress(address));
        }
    }
}
