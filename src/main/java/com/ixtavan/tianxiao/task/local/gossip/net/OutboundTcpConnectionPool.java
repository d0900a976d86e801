/*
 * Per-remote-address holder of one OutboundTcpConnection, started at construction and handed out
 * by getConnection for every message. reset closes its socket, shutdown stops it only while it is
 * alive, and getTaskClient delegates to it.
 */
package com.ixtavan.tianxiao.task.local.gossip.net;

import com.ixtavan.tianxiao.task.local.multiengine.transport.client.TaskClient;

import java.net.InetSocketAddress;

public class OutboundTcpConnectionPool {

    private final InetSocketAddress id;
    private final OutboundTcpConnection ackCon;
    
    OutboundTcpConnectionPool(InetSocketAddress remoteEndpoint) {
        id = remoteEndpoint;
        // The connection is given this pool so it can reach endPoint().
        ackCon = new OutboundTcpConnection(this);
        ackCon.start();
    }

    OutboundTcpConnection getConnection(Message msg) {
            return ackCon;
    }

    InetSocketAddress endPoint() {
        return id;
    }
    
    /**
     * reset and shutdown share the pool's lock, so they never run at the same time on one pool.
     */
    synchronized void reset() {
        ackCon.closeSocket();
    }

    synchronized void shutdown(){
        // Shutdown is asked for only while isAlive reports true; a connection that has already
        // ended is left alone.
        if (ackCon.isAlive()){
            ackCon.shutdownSocketThread();
        }
    }
    public TaskClient getTaskClient() {
        return ackCon.getTaskClient();
    }
}
