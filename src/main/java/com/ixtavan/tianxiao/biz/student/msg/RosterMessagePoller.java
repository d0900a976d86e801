package com.ixtavan.tianxiao.biz.student.msg;

import com.aliyun.mns.client.CloudAccount;
import com.aliyun.mns.client.CloudQueue;
import com.ixtavan.tianxiao.biz.student.msg.service.RosterMessageConsumeService;
import com.ixtavan.tianxiao.util.properties.PropertiesReader;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.SmartLifecycle;
import org.springframework.stereotype.Component;

/**
 * Starts the roster queue consumer (030 RosterMessageConsumeServiceImp.consumeMessage) with the program, on a
 * thread of its own, on the MNS queue of mns.properties roster.msg.queue. The consumer's loop never returns and
 * ignores interrupts, so the thread is a daemon that ends with the program.
 */
@Component
public class RosterMessagePoller implements SmartLifecycle {

    @Autowired
    private CloudAccount cloudAccount;

    @Autowired
    private RosterMessageConsumeService rosterMessageConsumeService;

    private volatile boolean running;

    @Override
    public synchronized void start() {
        if (running) {
            return;
        }
        CloudQueue queue = cloudAccount.getMNSClient().getQueueRef(PropertiesReader.getValue("mns", "roster.msg.queue"));
        Thread worker = new Thread(() -> rosterMessageConsumeService.consumeMessage(queue), "roster-mns-poller");
        worker.setDaemon(true);
        worker.start();
        running = true;
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
