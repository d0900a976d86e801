package com.ixtavan.tianxiao.task.remote.gossip.net;

import com.ixtavan.tianxiao.task.remote.multiengine.endpoint.HostConf;
import com.ixtavan.tianxiao.task.remote.multiengine.transport.client.TaskClient;
import com.ixtavan.tianxiao.task.remote.multiengine.transport.dto.Signal;
import com.ixtavan.tianxiao.task.remote.multiengine.transport.dto.SignalType;
import com.ixtavan.tianxiao.util.bean.LoggerService;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The sender thread towards one remote endpoint: sends the queued gossip messages in order over the
 * endpoint's TaskClient, which connects when needed. A message that can not be sent is dropped (gossip
 * sends again next round).
 */
public class OutboundTcpConnection extends Thread {

    private final BlockingQueue<Message> queue = new LinkedBlockingQueue<>();

    private final TaskClient taskClient;

    private final Message shutdownMessage;

    OutboundTcpConnection(OutboundTcpConnectionPool pool) {
        super("OutboundTcpConnection:" + pool.endPoint());
        setDaemon(true);
        InetSocketAddress endpoint = pool.endPoint();
        HostConf hostConf = new HostConf(endpoint.getHostString(), endpoint.getPort());
        taskClient = new TaskClient(hostConf);
        shutdownMessage = new Message(hostConf, MessageVerb.INTERNAL_SHUTDOWN, new byte[0]);
    }

    void enqueue(Message message, String id) {
        queue.add(message);
    }

    @Override
    public void run() {
        while (true) {
            Message message;
            try {
                message = queue.take();
            } catch (InterruptedException e) {
                break;
            }
            if (message == shutdownMessage) {
                break;
            }
            Signal<Message> signal = new Signal<>(message);
            signal.setType(SignalType.GOSSIP_MESSAGE);
            try {
                taskClient.onewaySend(signal);
            } catch (Exception e) {
                LoggerService.debug("can not send :{} cause by :{} ", message, e);
            }
        }
        taskClient.close();
    }

    /**
     * Closes the connection; the next message opens a new one.
     */
    void closeSocket() {
        taskClient.close();
    }

    /**
     * Ends the thread once the messages queued so far are sent.
     */
    void shutdownSocketThread() {
        queue.add(shutdownMessage);
        try {
            join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    TaskClient getTaskClient() {
        return taskClient;
    }
}
