/*
 * Process-wide messaging hub reached through instance(), which maps gossip verbs to handlers,
 * keeps one outbound connection pool per remote endpoint and starts a TaskServer per local
 * endpoint. A one-permit semaphore acts as a gate: the constructor takes the permit, listen
 * releases it once all servers run, and shutdownAllConnections takes it back. Outgoing messages
 * get an increasing string id and are queued on the connection of the target's pool.
 */
package com.ixtavan.tianxiao.task.remote.gossip.net;

import com.ixtavan.tianxiao.task.remote.gossip.gms.GossipDigestAck2VerbHandler;
import com.ixtavan.tianxiao.task.remote.gossip.gms.GossipDigestAckVerbHandler;
import com.ixtavan.tianxiao.task.remote.gossip.gms.GossipDigestSynVerbHandler;
import com.ixtavan.tianxiao.task.remote.gossip.gms.GossipShutdownVerbHandler;
import com.ixtavan.tianxiao.task.remote.gossip.utils.FBUtilities;
import com.ixtavan.tianxiao.task.remote.multiengine.endpoint.HostConf;
import com.ixtavan.tianxiao.task.remote.multiengine.transport.server.TaskServer;
import com.ixtavan.tianxiao.task.remote.multiengine.transport.server.TaskServerFactory;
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

/**
 * MessagingService 一个消息发送，接收的管理类
 *
 *
 */
public class MessagingService {
    /**
     * Value that validateMagic compares incoming magic numbers against, failing with IOException
     * on any mismatch.
     */
    static final int PROTOCOL_MAGIC = 0xca552dfa;

    /**
     * Filled once in the static block; INTERNAL_RESPONSE and INTERNAL_SHUTDOWN get no handler, so
     * getVerbHandler returns null for them.
     */
    private static final Map<MessageVerb, IVerbHandler> verbHandler = new EnumMap<MessageVerb, IVerbHandler>(MessageVerb.class);
    static {
        verbHandler.put(MessageVerb.GOSSIP_DIGEST_SYN,   new GossipDigestSynVerbHandler());
        verbHandler.put(MessageVerb.GOSSIP_DIGEST_ACK,   new GossipDigestAckVerbHandler());
        verbHandler.put(MessageVerb.GOSSIP_DIGEST_ACK2,  new GossipDigestAck2VerbHandler());
        verbHandler.put(MessageVerb.GOSSIP_SHUTDOWN,     new GossipShutdownVerbHandler());
    }

    public final NonBlockingHashMap<InetSocketAddress, OutboundTcpConnectionPool> connectionManagers_ = new NonBlockingHashMap<InetSocketAddress, OutboundTcpConnectionPool>();
    public final NonBlockingHashMap<InetSocketAddress, TaskServer> taskServers = new NonBlockingHashMap<InetSocketAddress, TaskServer>();
    /**
     * Its single permit is taken by the constructor, so the gate stays closed until listen
     * releases it.
     */
    private final Semaphore semaphore = new Semaphore(1);
    /**
     * Set by listen after every server has started and cleared by shutdownAllConnections, which
     * retakes the permit only when this was true.
     */
    private final AtomicBoolean isListener=new AtomicBoolean(false);
    /**
     * Shared across all sends; the first id issued is "1".
     */
    private static AtomicInteger idGen = new AtomicInteger(0);

    private MessagingService() {
        try {
            // If this acquire is interrupted, the permit is not taken.
            semaphore.acquire();
            LoggerService.info("MessagingService is lock by semaphore");
        } catch (InterruptedException e) {
        }
    }
    
    public TaskServer getTaskServer(InetSocketAddress inetSocketAddress) {
		return taskServers.get(inetSocketAddress);
	}

    public void sendOneWay(Message message, InetSocketAddress to) {
        	// Each call draws a fresh id, so two sends produce ids such as "1" and "2".
        	sendOneWay(message,nextId(),to);
    }

    private void sendOneWay(Message message, String id, InetSocketAddress to) {
        OutboundTcpConnection connection = getConnection(to, message);
        connection.enqueue(message, id);
    }

    private OutboundTcpConnection getConnection(InetSocketAddress to, Message message) {
        return getConnectionPool(to).getConnection(message);
    }

    public OutboundTcpConnectionPool getConnectionPool(InetSocketAddress to) {
        // When two threads race here, each may build a pool, but putIfAbsent keeps only the first
        // and both read that one back from the map.
        OutboundTcpConnectionPool cp = connectionManagers_.get(to);
        if (cp == null) {
            connectionManagers_.putIfAbsent(to, new OutboundTcpConnectionPool(to));
            cp = connectionManagers_.get(to);
        }
        return cp;
    }

    private static String nextId(){
    	return Integer.toString(idGen.incrementAndGet());
    }

    public void convict(InetSocketAddress endpoint) {
        LoggerService.info("reseting pool for : {} " , endpoint);
        // Creates a pool for the endpoint if none exists, then closes its connection's socket.
        getConnectionPool(endpoint).reset();
    }

	/**
	 * 开始监听提供的本地ip端口组
	 * @param localEndpoints
	 * @throws IOException
	 */
    public void listen(Set<InetSocketAddress>  localEndpoints) throws IOException {
        // A null or empty set is refused before any server is started.
        if(GenericsUtils.isNullOrEmpty(localEndpoints)){
        	throw  new RuntimeException("lovalEndpoints is empty ");
        }
        for (InetSocketAddress localEndpoint : localEndpoints) {
            // Servers start one at a time; if one fails, those already started stay in taskServers
            // and the permit is not released.
            intTaskServer(localEndpoint);
        }
        // The flag is set before the permit is released, so a thread let through by the semaphore
        // already sees listening as true.
        isListener.getAndSet(true);
    	semaphore.release();
        LoggerService.info("MessagingService is listen over ");
    }

    private void intTaskServer(InetSocketAddress localEndpoint){
    		TaskServer createTaskServer = TaskServerFactory.createTaskServer(new HostConf(localEndpoint.getHostString(),
    				localEndpoint.getPort()));
    		createTaskServer.start();
    		taskServers.put(localEndpoint, createTaskServer);
    }

    public void shutdownAllConnections() {
    	// Servers stop first, then outbound pools; each failure is logged and the loop moves on to
    	// the next.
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
        // only a listen that got through released the permit (a failed one, e.g. a port in use, did not)
        if (!isListener.getAndSet(false)) {
            return;
        }
        try {
            // Retaking the permit closes the gate again, so a later listen must release it before
            // waiters pass.
            semaphore.acquire();
        } catch (InterruptedException e) {
            return;
        }
    }

    /**
     * Holder idiom: the JVM builds the single instance once, on the first access to MSHandle.
     */
    public static class MSHandle {
        public static final MessagingService instance = new MessagingService();
    }

    public static MessagingService instance() {
        return MSHandle.instance;
    }

    public static int messageLength(Header header_, String id, byte[] bodyBytes) {
        // Sums 2 fixed bytes, the encoded id length, the header size and 4 more bytes before the
        // body; e.g. a 3-byte id and 10-byte body give 2+3+4+4+10 = 23.
        int size = 2;
        size += FBUtilities.encodedUTF8Length(id);
        size += header_.serializedSize();
        size += 4; 
        size += bodyBytes.length;
        return size;
    }

    public static void validateMagic(int needValidMagic) throws IOException {
        if(needValidMagic!=PROTOCOL_MAGIC) 
            throw new IOException("invalid protocol header : "+needValidMagic);
    }

    public static IVerbHandler getVerbHandler(MessageVerb type) {
        return verbHandler.get(type);
    }

    public void waitUntilListening() {
        // When not listening, the first caller inside the monitor starts servers on
        // FBUtilities.getTaskServerAddress(); later callers re-read the flag and return.
        if(!(isListener.get())) {
            synchronized (this) {
                if (isListener.get()) {
                    return;
                }
                try {
                	listen(FBUtilities.getTaskServerAddress());
                } catch (IOException e) {
                	throw  new RuntimeException("can not init messaging service ");
                }
            }
        } else {
            // While listening, the permit is free, so taking and returning it passes at once and
            // leaves the count at one.
            try {
                semaphore.acquire();
            } catch (InterruptedException e) {
                return;
            }
            semaphore.release();
        }
    }

}
