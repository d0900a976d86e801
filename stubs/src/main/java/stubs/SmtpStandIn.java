// Stands in for the mail server the marketing activities (060) send their exports and notices through
// (constant.properties MAILBOX_SMTPSERVIER / MAILBOX_SMTPPORT): an SMTP server on 127.0.0.1:2525 (the served
// SubEthaSMTP library) that keeps every message it accepts, in memory, a copy for each recipient (to, cc, bcc).
// GET /mail/messages?to=<address> on the HTTP port lists the messages delivered to that address (all without to),
// oldest first, as JSON: from, to, subject, text (the body parts that are not attachments) and attachments (name and
// size in bytes of each).
package stubs;

import com.sun.net.httpserver.HttpExchange;

import jakarta.mail.BodyPart;
import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.Session;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.subethamail.smtp.helper.SimpleMessageListener;
import org.subethamail.smtp.server.SMTPServer;

final class SmtpStandIn {

    static final int SMTP_PORT = 2525;

    private static final List<String[]> RECEIVED = new CopyOnWriteArrayList<>();

    private SmtpStandIn() {
    }

    /** Starts the SMTP server and adds the HTTP path that reads what it received. */
    static void addTo(HttpStandIn http) {
        SMTPServer server = SMTPServer.port(SMTP_PORT)
                .bindAddress(InetAddress.getLoopbackAddress())
                .simpleMessageListener(new SimpleMessageListener() {
                    @Override
                    public boolean accept(String from, String to) {
                        return true;
                    }

                    /** Called once for each recipient (to, cc and bcc alike). */
                    @Override
                    public void deliver(String from, String to, InputStream data) throws IOException {
                        RECEIVED.add(new String[] {to, json(from, to, data.readAllBytes())});
                    }
                })
                .build();
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        http.route("/mail/messages", SmtpStandIn::messages);
    }

    private static void messages(HttpExchange exchange) throws IOException {
        String to = HttpStandIn.params(exchange).get("to");
        List<String> items = new ArrayList<>();
        for (String[] message : RECEIVED) {
            if (to == null || to.equalsIgnoreCase(message[0])) {
                items.add(message[1]);
            }
        }
        HttpStandIn.reply(exchange, 200, "application/json", "[" + String.join(",", items) + "]");
    }

    private static String json(String from, String to, byte[] data) {
        StringBuilder text = new StringBuilder();
        List<String> attachments = new ArrayList<>();
        String subject;
        try {
            MimeMessage message = new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(data));
            subject = message.getSubject();
            collect(message, text, attachments);
        } catch (Exception e) {
            subject = null;
            text.append("unreadable message: ").append(e);
        }
        return "{\"from\":" + HttpStandIn.json(from) + ",\"to\":" + HttpStandIn.json(to) + ",\"subject\":" + HttpStandIn.json(subject) + ",\"text\":"
                + HttpStandIn.json(text.toString()) + ",\"attachments\":[" + String.join(",", attachments) + "]}";
    }

    private static void collect(Part part, StringBuilder text, List<String> attachments) throws Exception {
        if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                BodyPart child = multipart.getBodyPart(i);
                collect(child, text, attachments);
            }
        } else if (part.getFileName() != null) {
            int size;
            try (InputStream in = part.getInputStream()) {
                size = in.readAllBytes().length;
            }
            attachments.add("{\"name\":" + HttpStandIn.json(MimeUtility.decodeText(part.getFileName())) + ",\"size\":" + size + "}");
        } else if (part.isMimeType("text/*")) {
            text.append(part.getContent());
        }
    }
}
