package com.ixtavan.tianxiao.points.sal.mns;

import com.aliyun.mns.client.CloudAccount;
import com.aliyun.mns.client.CloudQueue;
import com.aliyun.mns.common.ClientException;
import com.aliyun.mns.model.Message;
import com.ixtavan.tianxiao.points.sal.service.AbstractConsumer;
import com.ixtavan.tianxiao.util.properties.PropertiesReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.SmartLifecycle;
import org.springframework.stereotype.Component;

/**
 * Feeds the points messages (PointsExchangeRecordDto JSON) to the bean mnsTopicMessageConsumer: a thread started
 * with the program long-polls the MNS queue that the points topic's subscription delivers to (mns.properties
 * points.topic.queue), hands each body to the consumer and then deletes the message (the consumer logs and
 * drops what it cannot apply, so nothing is received twice). While MNS cannot be reached it retries every 10 s.
 */
@Component
public class PointsMessagePoller implements SmartLifecycle {

    private static final Logger log = LoggerFactory.getLogger(PointsMessagePoller.class);

    private static final int WAIT_SECONDS = 10;

    @Autowired
    private CloudAccount cloudAccount;

    @Autowired
    @Qualifier("mnsTopicMessageConsumer")
    private AbstractConsumer mnsTopicMessageConsumer;

    private volatile boolean running;
    private Thread worker;

    @Override
    public synchronized void start() {
        CloudQueue queue = cloudAccount.getMNSClient()
                .getQueueRef(PropertiesReader.getValue("mns", "points.topic.queue"));
        running = true;
        worker = new Thread(() -> poll(queue), "points-mns-poller");
        worker.setDaemon(true);
        worker.start();
    }

    private void poll(CloudQueue queue) {
        log.info("points message poller started on {}", queue.getQueueURL());
        while (running) {
            try {
                Message message = queue.popMessage(WAIT_SECONDS);
                if (message != null) {
                    mnsTopicMessageConsumer.consumeMesage(message.getMessageBodyAsString());
                    queue.deleteMessage(message.getReceiptHandle());
                }
            } catch (ClientException e) {
                if (running) {
                    log.error("points message poller cannot reach MNS: {}", e.getMessage());
                    pause();
                }
            } catch (Exception e) {
                // stop() interrupts a waiting receive
                if (running) {
                    log.error("points message poller failed", e);
                    pause();
                }
            }
        }
    }

    private void pause() {
        try {
            Thread.sleep(10_000L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public synchronized void stop() {
        running = false;
        if (worker != null) {
            worker.interrupt();
        }
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
