// Stands in for Aliyun MNS (Message Service), the queue service that the served aliyun-sdk-mns client talks
// to (mns.properties mns.accountendpoint points at it). Queues live in memory. It answers the REST calls that
// the client makes for: create queue, get and set queue attributes, delete queue, send message (with delay
// and priority), receive message with waitseconds (long polling, the visibility timeout hides a received
// message until it is deleted or the timeout ends) and delete message by receipt handle. A queue that is sent
// to or received from before anyone created it comes into being with the default attributes, as the account's
// queues were made beforehand. Signatures are not checked.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class MnsStandIn {

    private static final String NS = "http://mns.aliyuncs.com/doc/v1";

    private static final Map<String, Queue> QUEUES = new ConcurrentHashMap<>();

    private MnsStandIn() {
    }

    static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Long polls hold a thread each.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            try {
                System.out.println("mns: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
                handle(exchange);
            } catch (MnsError e) {
                error(exchange, e.status, e.code, e.getMessage());
            } catch (Exception e) {
                error(exchange, 500, "InternalError", String.valueOf(e));
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws Exception {
        String method = exchange.getRequestMethod();
        // /queues/<name> or /queues/<name>/messages
        String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        if (path.length < 2 || !"queues".equals(path[0]) || path.length > 3
                || (path.length == 3 && !"messages".equals(path[2]))) {
            throw new MnsError(400, "InvalidArgument", "unsupported path " + exchange.getRequestURI().getPath());
        }
        String name = path[1];
        if (path.length == 2) {
            switch (method) {
            case "PUT":
                Element meta = xml(exchange);
                if ("true".equals(query.get("metaoverride"))) {
                    existing(name).setAttributes(meta);
                    reply(exchange, 204, null);
                } else {
                    Queue created = new Queue(name);
                    Queue old = QUEUES.putIfAbsent(name, created);
                    if (old == null) {
                        created.setAttributes(meta);
                        exchange.getResponseHeaders().set("Location", base(exchange) + "/queues/" + name);
                        reply(exchange, 201, null);
                    } else {
                        reply(exchange, 204, null);
                    }
                }
                return;
            case "GET":
                reply(exchange, 200, existing(name).attributesXml());
                return;
            case "DELETE":
                QUEUES.remove(name);
                reply(exchange, 204, null);
                return;
            default:
                break;
            }
        } else {
            Queue queue = QUEUES.computeIfAbsent(name, Queue::new);
            switch (method) {
            case "POST":
                Element message = xml(exchange);
                if (message == null || !"Message".equals(message.getLocalName())) {
                    throw new MnsError(400, "InvalidArgument", "a Message element is required");
                }
                reply(exchange, 201, queue.send(message));
                return;
            // Only waitseconds is read from the query, so peekonly=true still receives and hides a
            // message, and numOfMessages is ignored, so a batch receive gets a single Message
            // element instead of the Messages list that MNS returns.
            case "GET":
                int waitSeconds = query.containsKey("waitseconds")
                        ? Integer.parseInt(query.get("waitseconds")) : queue.pollingWaitSeconds;
                reply(exchange, 200, queue.receive(waitSeconds));
                return;
            case "DELETE":
                queue.delete(query.get("ReceiptHandle"));
                reply(exchange, 204, null);
                return;
            default:
                break;
            }
        }
        throw new MnsError(400, "InvalidArgument", "unsupported call " + method + " " + exchange.getRequestURI());
    }

    private static Queue existing(String name) throws MnsError {
        Queue queue = QUEUES.get(name);
        if (queue == null) {
            throw new MnsError(404, "QueueNotExist", "The queue name you provided is not exist.");
        }
        return queue;
    }

    /** One queue: its attributes and its messages in the order they were sent. */
    private static final class Queue {
        final String name;
        final long createTime = System.currentTimeMillis() / 1000;
        long lastModifyTime = createTime;
        int delaySeconds = 0;
        int maximumMessageSize = 65536;
        int messageRetentionPeriod = 345600;
        int visibilityTimeout = 30;
        int pollingWaitSeconds = 0;
        boolean loggingEnabled = false;
        final List<Msg> messages = new ArrayList<>();

        Queue(String name) {
            this.name = name;
        }

        synchronized void setAttributes(Element meta) {
            if (meta == null) {
                return;
            }
            delaySeconds = intOf(meta, "DelaySeconds", delaySeconds);
            maximumMessageSize = intOf(meta, "MaximumMessageSize", maximumMessageSize);
            messageRetentionPeriod = intOf(meta, "MessageRetentionPeriod", messageRetentionPeriod);
            visibilityTimeout = intOf(meta, "VisibilityTimeout", visibilityTimeout);
            pollingWaitSeconds = intOf(meta, "PollingWaitSeconds", pollingWaitSeconds);
            String logging = text(meta, "LoggingEnabled");
            if (logging != null) {
                loggingEnabled = Boolean.parseBoolean(logging);
            }
            lastModifyTime = System.currentTimeMillis() / 1000;
        }

        synchronized String attributesXml() {
            long now = System.currentTimeMillis();
            int active = 0;
            int inactive = 0;
            int delayed = 0;
            for (Msg m : messages) {
                if (m.nextVisibleTime <= now) {
                    active++;
                } else if (m.dequeueCount == 0) {
                    delayed++;
                } else {
                    inactive++;
                }
            }
            return "<Queue xmlns=\"" + NS + "\">" + el("QueueName", name) + el("CreateTime", createTime)
                    + el("LastModifyTime", lastModifyTime) + el("DelaySeconds", delaySeconds)
                    + el("MaximumMessageSize", maximumMessageSize)
                    + el("MessageRetentionPeriod", messageRetentionPeriod)
                    + el("VisibilityTimeout", visibilityTimeout) + el("PollingWaitSeconds", pollingWaitSeconds)
                    + el("ActiveMessages", active) + el("InactiveMessages", inactive)
                    + el("DelayMessages", delayed) + el("LoggingEnabled", loggingEnabled ? "True" : "False")
                    + "</Queue>";
        }

        synchronized String send(Element message) throws MnsError {
            String body = text(message, "MessageBody");
            if (body == null) {
                throw new MnsError(400, "InvalidArgument", "MessageBody is required");
            }
            if (body.getBytes(StandardCharsets.UTF_8).length > maximumMessageSize) {
                throw new MnsError(400, "InvalidArgument", "The message body is larger than MaximumMessageSize.");
            }
            Msg m = new Msg();
            m.id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            m.body = body;
            m.md5 = md5(body);
            m.priority = intOf(message, "Priority", 8);
            m.enqueueTime = System.currentTimeMillis();
            m.nextVisibleTime = m.enqueueTime + 1000L * intOf(message, "DelaySeconds", delaySeconds);
            messages.add(m);
            notifyAll();
            return "<Message xmlns=\"" + NS + "\">" + el("MessageId", m.id) + el("MessageBodyMD5", m.md5)
                    + "</Message>";
        }

        /** Waits up to waitSeconds for a visible message; the one of highest priority (lowest value) first. */
        synchronized String receive(int waitSeconds) throws MnsError, InterruptedException {
            long deadline = System.currentTimeMillis() + 1000L * waitSeconds;
            while (true) {
                long now = System.currentTimeMillis();
                dropExpired(now);
                Msg next = null;
                long soonest = Long.MAX_VALUE;
                for (Msg m : messages) {
                    if (m.nextVisibleTime <= now) {
                        if (next == null || m.priority < next.priority) {
                            next = m;
                        }
                    } else {
                        soonest = Math.min(soonest, m.nextVisibleTime);
                    }
                }
                if (next != null) {
                    next.dequeueCount++;
                    if (next.firstDequeueTime == 0) {
                        next.firstDequeueTime = now;
                    }
                    next.nextVisibleTime = now + 1000L * visibilityTimeout;
                    next.receiptHandle = UUID.randomUUID().toString().replace("-", "");
                    return "<Message xmlns=\"" + NS + "\">" + el("MessageId", next.id)
                            + el("ReceiptHandle", next.receiptHandle) + el("MessageBodyMD5", next.md5)
                            + el("MessageBody", next.body) + el("EnqueueTime", next.enqueueTime)
                            + el("NextVisibleTime", next.nextVisibleTime)
                            + el("FirstDequeueTime", next.firstDequeueTime)
                            + el("DequeueCount", next.dequeueCount) + el("Priority", next.priority) + "</Message>";
                }
                if (now >= deadline) {
                    throw new MnsError(404, "MessageNotExist", "Message not exist.");
                }
                wait(Math.max(1, Math.min(deadline, soonest) - now));
            }
        }

        /** A handle is good while its message stays hidden by that receive. */
        synchronized void delete(String receiptHandle) throws MnsError {
            long now = System.currentTimeMillis();
            for (Msg m : messages) {
                if (m.receiptHandle != null && m.receiptHandle.equals(receiptHandle)) {
                    if (m.nextVisibleTime <= now) {
                        throw new MnsError(400, "MessageNotExist", "The receipt handle you provided is expired.");
                    }
                    messages.remove(m);
                    return;
                }
            }
            throw new MnsError(404, "ReceiptHandleError", "The receipt handle you provided is not valid.");
        }

        private void dropExpired(long now) {
            messages.removeIf(m -> m.enqueueTime + 1000L * messageRetentionPeriod <= now);
        }
    }

    private static final class Msg {
        String id;
        String body;
        String md5;
        int priority;
        long enqueueTime;
        long nextVisibleTime;
        long firstDequeueTime;
        int dequeueCount;
        String receiptHandle;
    }

    private static final class MnsError extends Exception {
        final int status;
        final String code;

        MnsError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private static void reply(HttpExchange exchange, int status, String xml) throws IOException {
        exchange.getResponseHeaders().set("x-mns-request-id", UUID.randomUUID().toString());
        exchange.getResponseHeaders().set("x-mns-version", "2015-06-06");
        if (xml == null) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    private static void error(HttpExchange exchange, int status, String code, String message) throws IOException {
        reply(exchange, status, "<Error xmlns=\"" + NS + "\">" + el("Code", code) + el("Message", message)
                + el("RequestId", UUID.randomUUID().toString()) + el("HostId", base(exchange)) + "</Error>");
    }

    private static String base(HttpExchange exchange) {
        return "http://" + exchange.getRequestHeaders().getFirst("Host");
    }

    /** The request body's root element, or null for an empty body. */
    private static Element xml(HttpExchange exchange) throws Exception {
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (body.length == 0) {
            return null;
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
    }

    private static String text(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagNameNS("*", tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }

    private static int intOf(Element parent, String tag, int otherwise) {
        String value = text(parent, tag);
        return value == null || value.trim().isEmpty() ? otherwise : Integer.parseInt(value.trim());
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String el(String tag, Object value) {
        String text = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + tag + ">" + text + "</" + tag + ">";
    }

    private static String md5(String body) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(body.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
