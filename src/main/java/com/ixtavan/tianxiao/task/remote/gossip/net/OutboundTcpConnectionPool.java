/*
 * Holds one outbound connection thread to a single remote endpoint, started when the pool is
 * built, and routes every message through it. reset closes its socket; shutdown stops its socket
 * thread only while that thread is alive.
 */
package com.ixtavan.tianxiao.task.remote.gossip.net;

import com.ixtavan.tianxiao.task.remote.multiengine.transport.client.TaskClient;

import java.net.InetSocketAddress;

public class OutboundTcpConnectionPool 
{
    private final InetSocketAddress id;
    private final OutboundTcpConnection ackCon;

    OutboundTcpConnectionPool(InetSocketAddress remoteEndpoint) {
        id = remoteEndpoint;
        ackCon = new OutboundTcpConnection(this);
        ackCon.start();
    }

    /**
     * The message is not consulted; one connection serves all traffic to this endpoint.
     */
    OutboundTcpConnection getConnection(Message msg) {
    	return ackCon;
    }

    InetSocketAddress endPoint() {
        return id;
    }

    /**
     * Synchronized on the pool so reset and shutdown calls on it do not interleave.
     */
    synchronized void reset() {
        ackCon.closeSocket();
    }

    synchronized void shutdown() {
        if(ackCon.isAlive()) {
            ackCon.shutdownSocketThread();
        }
    }
    public TaskClient getTaskClient(){
    	return ackCon.getTaskClient();
    }
}
