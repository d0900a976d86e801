/*
 * Process-wide gossip messaging hub reached through instance(). It maps verbs to handlers, keeps
 * one outbound pool per remote address and one TaskServer per local listening address. sendOneWay
 * tags a message with a counter id and enqueues it on the pool's connection. The constructor holds
 * a single-permit semaphore that listen releases, so waitUntilListening either starts listening
 * itself or waits for that permit; shutdownAllConnections stops servers and pools and takes the
 * permit back.
 */
package com.ixtavan.tianxiao.task.local.gossip.net;

import com.ixtavan.tianxiao.task.local.gossip.gms.GossipDigestAck2VerbHandler;
import com.ixtavan.tianxiao.task.local.gossip.gms.GossipDigestAckVerbHandler;
import com.ixtavan.tianxiao.task.local.gossip.gms.GossipDigestSynVerbHandler;
import com.ixtavan.tianxiao.task.local.gossip.gms.GossipShutdownVerbHandler;
import com.ixtavan.tianxiao.task.local.gossip.utils.FBUtilities;
import com.ixtavan.tianxiao.task.local.multiengine.endpoint.HostConf;
import com.ixtavan.tianxiao.task.local.multiengine.transport.server.TaskServer;
import com.ixtavan.tianxiao.task.local.multiengine.transport.server.TaskServerFactory;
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

    // 用于验证协议的魔术数字
    static final int PROTOCOL_MAGIC = 0xCA552DFA;

    //动作到 处理器的 映射map
    private static final Map<MessageVerb, IVerbHandler> verbHandler = new EnumMap<>(MessageVerb.class);

    // 端口到 otp 的map
    public final NonBlockingHashMap<InetSocketAddress, OutboundTcpConnectionPool> connectionManagers_ = new NonBlockingHashMap<>();
    
    // 一个仅仅用于接收messager的 守护线程池map
    public final NonBlockingHashMap<InetSocketAddress, TaskServer> taskServers = new NonBlockingHashMap<>();

    //静态代码块 初始化verbHandler 的映射
    static {
        verbHandler.put(MessageVerb.GOSSIP_DIGEST_SYN, new GossipDigestSynVerbHandler());
        verbHandler.put(MessageVerb.GOSSIP_DIGEST_ACK, new GossipDigestAckVerbHandler());
        verbHandler.put(MessageVerb.GOSSIP_DIGEST_ACK2, new GossipDigestAck2VerbHandler());
        verbHandler.put(MessageVerb.GOSSIP_SHUTDOWN, new GossipShutdownVerbHandler());
    }

    // one single semaphore
    private final Semaphore semaphore = new Semaphore(1);
    // 一个 线程 安全的  bool 状态 只对 waitUtilListen 生效
    private final AtomicBoolean isListener = new AtomicBoolean(false);
    
    /**
     * Taking the sole permit here makes waitUntilListening block until listen releases it.
     */
    private MessagingService() {
        try {
            semaphore.acquire();
            LoggerService.info("MessagingService is lock by semaphore");
        } catch (InterruptedException e) {
            // wont happen
        }
    }

    public TaskServer getTaskServer(InetSocketAddress inetSocketAddress) {
        return taskServers.get(inetSocketAddress);
    }

    //兼容  sendOneWay 可以被发送
    public void sendOneWay(Message message, InetSocketAddress to) {
        // Ids come from one shared counter, so the first message sent gets "1", the next "2",
        // across all destinations.
        sendOneWay(message, nextId(), to);
    }

    // sendOneWay 的实际实现
    private void sendOneWay(Message message, String id, InetSocketAddress to) {

        // The pool returns its single connection whatever the message is.
        OutboundTcpConnection connection = getConnection(to, message);
        // 这里的 connection 不可能为空
        connection.enqueue(message, id);
    }
    
    //从内部池中获得connection
    private OutboundTcpConnection getConnection(InetSocketAddress to, Message message) {
        return getConnectionPool(to).getConnection(message);
    }

    //获得连接池
    public OutboundTcpConnectionPool getConnectionPool(InetSocketAddress to) {
        OutboundTcpConnectionPool otp = connectionManagers_.get(to);
        if (otp == null) {
            // Re-reading after putIfAbsent makes every caller racing on the same address use the
            // pool that ended up in the map.
            connectionManagers_.putIfAbsent(to, new OutboundTcpConnectionPool(to));
            otp = connectionManagers_.get(to);
        }
        return otp;
    }

    private static AtomicInteger idGen = new AtomicInteger(0);

    // 获得下一个ID
    private static String nextId() {
        // The counter starts at 0, so ids begin at "1"; past Integer.MAX_VALUE incrementAndGet
        // wraps to negative values.
        return Integer.toString(idGen.incrementAndGet());
    }


    public void convict(InetSocketAddress endpoint) {
        LoggerService.info("reseting pool for : {} ", endpoint);
        // If no pool exists for the endpoint yet, one is created first and then reset.
        getConnectionPool(endpoint).reset();
    }

    // 初始的 conn
    public void listen(Set<InetSocketAddress> localEndpoints) throws IOException {
        
        // A null or empty set is rejected before any server starts, and the permit stays held.
        if (GenericsUtils.isNullOrEmpty(localEndpoints)) {
            throw new RuntimeException("lovalEndpoints is empty ");
        }
        
        for (InetSocketAddress localEndpoint : localEndpoints) {
            // Addresses that already have a server are skipped, so repeating listen with the same
            // set starts nothing new.
            intTaskServer(localEndpoint);
        }

        // The flag is set before the permit is released; shutdownAllConnections reads it to decide
        // whether to take the permit back.
        isListener.getAndSet(true);
        semaphore.release();
        LoggerService.info("MessagingService is listen over ");
    }

    private void intTaskServer(InetSocketAddress localEndpoint) {
        if (taskServers.containsKey(localEndpoint)) {
            return;
        }
        com.ixtavan.tianxiao.task.local.multiengine.transport.server.TaskServer createTaskServer 
            = TaskServerFactory.createTaskServer(new HostConf(localEndpoint.getHostString(), localEndpoint.getPort()));
        // The server is started before it is stored in the map.
        createTaskServer.start();
        taskServers.putIfAbsent(localEndpoint, createTaskServer);
    }

    /**
     * Stops the servers first, then the outbound pools. A failure on one item is logged and the
     * loop goes on. At the end the flag is cleared and, if it was listening, the permit is taken
     * back, as after construction.
     */
    public void shutdownAllConnections() {
        for (com.ixtavan.tianxiao.task.local.multiengine.transport.server.TaskServer serverThread : taskServers.values()) {
            try {
                serverThread.stop();
            } catch (Exception e) {
                LoggerService.error("can not close serverThread :{} ", serverThread);
            }
        }
        // Emptying the server map lets a later listen start fresh servers for the same addresses.
        taskServers.clear();
        for (OutboundTcpConnectionPool otcp : connectionManagers_.values()) {
            try {
                otcp.shutdown();
            } catch (Exception e) {
                LoggerService.error("can not shutdown otcp :{} ", otcp);
            }
        }
        if (isListener.getAndSet(false)) {
            try {
                semaphore.acquire();
            } catch (InterruptedException ignore) {
            }
        }
    }


    //对于MessagingService 的单例管理
    public static class MSHandle {
        /**
         * The JVM initializes this holder on the first instance() call, so the service and its
         * permit-holding constructor run once, lazily.
         */
        public static final MessagingService instance = new MessagingService();
    }

    public static MessagingService instance() {
        return MSHandle.instance;
    }

    // 最终消息长度
    public static int messageLength(Header header_, String id, byte[] bodyBytes) {
        // The 4 counts the int body length because a body can be large. Example: if
        // encodedUTF8Length("12") gives 2, a 100-byte body totals 2 + 2 + 4 + 4 + 100 = 112.
        return 2 + FBUtilities.encodedUTF8Length(id) 
            + header_.serializedSize() 
            + 4 // size of length of the body
            + bodyBytes.length; // 可能会比较大 所以 不使用byte 而是  int来传输消息长度
    }

    /**
     * @param needValidMagic PROTOCOL_MAGIC
     * @throws IOException
     */
    public static void validateMagic(int needValidMagic) throws IOException {
        if (needValidMagic != PROTOCOL_MAGIC) {
            // The bad value is put in the exception message.
            throw new IOException("invalid protocol header : " + needValidMagic);
        }
    }

    /**
     * 获得动作对应的处理器
     * @param verb 动作
     * @return
     */
    public static IVerbHandler getVerbHandler(MessageVerb verb) {
        return verbHandler.get(verb);
    }

    public void waitUntilListening() {
        // Double-checked under the instance lock, so only one thread calls listen with
        // FBUtilities.getTaskServerAddress(). Others wait on the lock and then see the flag
        // already set.
        if (!isListener.get()) {
            synchronized (this) {
                if (!isListener.get()) {
                    try {
                        this.listen(FBUtilities.getTaskServerAddress());
                    } catch (IOException e) {
                        // Any IOException from listen surfaces as a RuntimeException without the
                        // original cause.
                        throw new RuntimeException("can not init messaging service ");
                    }
                }
            }
        } else {
            try {
                // Once listening, acquiring and at once releasing only waits until the permit is
                // free and leaves it in place; an interrupt makes the call return quietly.
                semaphore.acquire();
                semaphore.release();
            } catch (InterruptedException e) {
                return;
            }
        }
    }

}
