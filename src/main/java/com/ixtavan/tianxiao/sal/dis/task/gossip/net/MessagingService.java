/*
 * Sends outbound messages through one connection pool per destination, creating each pool lazily,
 * and starts a task server for each local endpoint. It also maps message verbs to their handlers.
 * The single instance is created when MSHandle is first initialized and is reached through
 * instance(). A one-permit semaphore, taken in the constructor, is released by listen once the
 * servers are started. shutdownAllConnections stops every server and pool and, if listening was
 * on, takes the permit back.
 */
package com.ixtavan.tianxiao.sal.dis.task.gossip.net;

import com.ixtavan.tianxiao.sal.dis.task.gossip.gms.GossipDigestAck2VerbHandler;
import com.ixtavan.tianxiao.sal.dis.task.gossip.gms.GossipDigestAckVerbHandler;
import com.ixtavan.tianxiao.sal.dis.task.gossip.gms.GossipDigestSynVerbHandler;
import com.ixtavan.tianxiao.sal.dis.task.gossip.gms.GossipShutdownVerbHandler;
import com.ixtavan.tianxiao.sal.dis.task.gossip.utils.FBUtilities;
import com.ixtavan.tianxiao.sal.dis.task.multiengine.endpoint.HostConf;
import com.ixtavan.tianxiao.sal.dis.task.multiengine.transport.server.TaskServer;
import com.ixtavan.tianxiao.sal.dis.task.multiengine.transport.server.TaskServerFactory;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.bean.LoggerService;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.EnumMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.cliffc.high_scale_lib.NonBlockingHashMap;

public class MessagingService {


    /**
     * validateMagic rejects every other value with an IOException.
     */
    static final int PROTOCOL_MAGIC = -900387334;



    //key为verb,使用到的verb在这几个
    private final static Map<MessageVerb, IVerbHandler> verbHandler = new EnumMap<MessageVerb, IVerbHandler>(MessageVerb.class);

    static {
        // EnumMap.get returns null for absent keys, so getVerbHandler returns null for
        // INTERNAL_RESPONSE and INTERNAL_SHUTDOWN.
        verbHandler.put(MessageVerb.GOSSIP_DIGEST_SYN, new GossipDigestSynVerbHandler());
        verbHandler.put(MessageVerb.GOSSIP_DIGEST_ACK, new GossipDigestAckVerbHandler());
        verbHandler.put(MessageVerb.GOSSIP_DIGEST_ACK2, new GossipDigestAck2VerbHandler());
        verbHandler.put(MessageVerb.GOSSIP_SHUTDOWN, new GossipShutdownVerbHandler());
    }

    /**
     * Keyed by remote address, filled on first send by getConnectionPool and shut down by
     * shutdownAllConnections.
     */
    public final NonBlockingHashMap<InetSocketAddress, OutboundTcpConnectionPool> connectionManagers_ = new NonBlockingHashMap<InetSocketAddress, OutboundTcpConnectionPool>();

    public final NonBlockingHashMap<InetSocketAddress, TaskServer> taskServers = new NonBlockingHashMap<InetSocketAddress, TaskServer>();
    /**
     * Holds no free permit while not listening.
     */
    private final Semaphore semaphore = new Semaphore(1);
    /**
     * True from the end of listen until shutdownAllConnections.
     */
    private final AtomicBoolean isListener = new AtomicBoolean(false);

    private MessagingService() {
        try {
            // Takes the only permit, so a waitUntilListening caller that reaches the semaphore
            // blocks until listen releases it.
            semaphore.acquire();
            LoggerService.info("MessagingService is lock by semaphore");
        } catch (InterruptedException e) {

        }

    }

    //留的扩展点
    public TaskServer getTaskServer(InetSocketAddress inetSocketAddress) {

        return taskServers.get(inetSocketAddress);
    }

    /**
     * Static, so ids are shared by the whole class: they start at "1" and rise by one per one-way
     * send.
     */
    private static AtomicInteger idGen = new AtomicInteger(0);

    public void sendOneWay(Message message, InetSocketAddress to) {
        sendOneWay(message, nextId(), to);
    }

    /**
     * The pool returns its single connection whatever the message, so every send to one address is
     * queued on the same connection.
     */
    private void sendOneWay(Message message, String id, InetSocketAddress to) {

        // determine the connection to use
        OutboundTcpConnection connection = getConnection(to, message);
        // write it
        connection.enqueue(message, id);

    }

    private OutboundTcpConnection getConnection(InetSocketAddress to, Message message) {

        OutboundTcpConnectionPool cp = getConnectionPool(to);
        OutboundTcpConnection result = cp.getConnection(message);

        return result;
    }

    //get取不到put舍不得
    public OutboundTcpConnectionPool getConnectionPool(InetSocketAddress to) {

        OutboundTcpConnectionPool otp = connectionManagers_.get(to);
        // If two threads race here, putIfAbsent keeps only the first pool stored and both threads
        // read that one back.
        if (otp == null) {
            connectionManagers_.putIfAbsent(to, new OutboundTcpConnectionPool(to));
            otp = connectionManagers_.get(to);
        }

        return otp;

    }

    private static String nextId() {
        return Integer.toString(idGen.incrementAndGet());
    }

    /**
     * Closes the socket of the endpoint's connection, first creating a pool if the endpoint had
     * none.
     */
    public void convict(InetSocketAddress endpoint) {

        LoggerService.info("reseting pool for : {} ", endpoint);
        getConnectionPool(endpoint).reset();
    }

    public void listen(Set<InetSocketAddress> localEndpoints) throws IOException {
        // Throws before starting any server when the set is null or empty.
        if (GenericsUtils.isNullOrEmpty(localEndpoints)) {
            throw new RuntimeException("lovalEndpoints is empty ");
        }

        for (InetSocketAddress localEndpoint : localEndpoints) {
            intTaskServer(localEndpoint);
        }
        // The flag is set before the permit is released, so a waiter that sees it true only has to
        // wait for the release below.
        isListener.getAndSet(true);
        semaphore.release();
        LoggerService.info("MessagingService is listen over ");
    }

    private void intTaskServer(InetSocketAddress localEndpoint) {

        TaskServer createTaskServer = TaskServerFactory.createTaskServer(new HostConf(localEndpoint
                .getHostString(), localEndpoint.getPort()));
        // The server is started before it is stored.
        createTaskServer.start();
        // A server started again on the address (after shutdownAllConnections) replaces the stopped one.
        taskServers.put(localEndpoint, createTaskServer);
    }

    public void shutdownAllConnections() {
        // A failure to stop one server or pool is logged and the loops go on to the rest.
        for (TaskServer serverThread : taskServers.values()) {
            try {
                serverThread.stop();
            } catch (Exception e) {
                LoggerService.error("can not close serverThread :{} ", serverThread);
            }

        }

        for (OutboundTcpConnectionPool otcp : connectionManagers_.values()) {

            try {
                otcp.shutdown();

            } catch (Exception e) {
                LoggerService.error("can not shutdown otcp :{} ", otcp);
            }

        }
        // Reclaims the permit only if listen released it; otherwise no permit is free and acquire
        // would block forever.
        if (!isListener.getAndSet(false)) {
            return;
        }
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
        }

    }

    public static class MSHandle {
        public static final MessagingService instance = new MessagingService();
    }

    public static MessagingService instance() {
        return MSHandle.instance;
    }

    /**
     * For example, id "7" (one UTF-8 byte), a 4-byte header and a 10-byte body give 2+1+4+4+10 =
     * 21.
     */
    public static int messageLength(Header header_, String id, byte[] bodyBytes) {
        // id length prefix + id + header size + body length int + body
        return 2 + FBUtilities.encodedUTF8Length(id) + header_.serializedSize() + 4 + bodyBytes.length;
    }

    public static void validateMagic(int needValidMagic) throws IOException {
        if (needValidMagic != MessagingService.PROTOCOL_MAGIC)
            throw new IOException("invalid protocol header : " + needValidMagic);
    }

    public static IVerbHandler getVerbHandler(MessageVerb verb) {
        return verbHandler.get(verb);
    }

    /**
     * If not listening, the first caller holding the monitor runs listen on
     * FBUtilities.getTaskServerAddress(), and callers after it see the flag and return. If already
     * listening, the caller takes the permit and gives it back, which waits only while listen has
     * not yet released it.
     */
    public void waitUntilListening() {
        if (!isListener.get()) {
            synchronized (this) {
                if (isListener.get()) {
                    return;
                }
                try {
                    listen(FBUtilities.getTaskServerAddress());
                } catch (IOException e) {

                    throw new RuntimeException("can not init messaging service ");
                }
            }
        } else {

            try {
                semaphore.acquire();
            } catch (InterruptedException e) {
                // An interrupt returns without the permit, so nothing is released.
                return;
            }
            // Returned at once, so other waiters and a later shutdownAllConnections can take it.
            semaphore.release();
        }
    }
}
