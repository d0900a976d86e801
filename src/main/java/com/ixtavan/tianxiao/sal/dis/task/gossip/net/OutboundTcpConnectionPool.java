package com.ixtavan.tianxiao.sal.dis.task.gossip.net;

import com.ixtavan.tianxiao.sal.dis.task.multiengine.transport.client.TaskClient;

import java.net.InetSocketAddress;

/**
 * One outbound connection per remote endpoint, shared by every message sent to it.
 */
public class OutboundTcpConnectionPool {

    private final InetSocketAddress id;
    private final OutboundTcpConnection ackCon;

    /**
     * many task will call one remoteEndpoint host ,and a host just has one endpoint
     *
     * @param remoteEndpoint the remote endpoint this pool connects to
     */
    OutboundTcpConnectionPool(InetSocketAddress remoteEndpoint) {
        id = remoteEndpoint;
        ackCon = new OutboundTcpConnection(this);
        // The connection's thread starts in the constructor, so creating a pool starts a sender
        // thread.
        ackCon.start();
    }

    OutboundTcpConnection getConnection(Message msg) {

        // The message is ignored; every message to this endpoint uses the same connection.
        return ackCon;
    }

    InetSocketAddress endPoint() {

        return id;
    }

    synchronized void reset() {
        // Closes only the socket; the connection thread keeps running.
        ackCon.closeSocket();
    }


    synchronized void shutdown() {
        // Only a connection whose thread is still running is shut down.
        if (ackCon.isAlive())
            ackCon.shutdownSocketThread();

    }

    public TaskClient getTaskClient() {

        return ackCon.getTaskClient();
    }
}
