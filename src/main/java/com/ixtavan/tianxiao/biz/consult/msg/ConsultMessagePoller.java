package com.ixtavan.tianxiao.biz.consult.msg;

import com.aliyun.mns.client.CloudAccount;
import com.aliyun.mns.client.CloudQueue;
import com.ixtavan.tianxiao.biz.consult.msg.service.MessageConsumeService;
import com.ixtavan.tianxiao.biz.consult.msg.service.impl.MessageConsumeServiceImp;
import com.ixtavan.tianxiao.util.properties.PropertiesReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.SmartLifecycle;
import org.springframework.stereotype.Component;

/**
 * Starts the consult message poller with the program: a daemon thread hands the MNS queue of mns.properties
 * consult.msg.queue to MessageConsumeService.consumeMessage, whose endless loop pops "type$body" messages and routes
 * them to the ConsultMessageConsumeService of that type (1: 400 calls, OrgCallConsultServiceImpl; 2: WeChat messages,
 * WechatConsultServiceImpl).
 */
@Component
public class ConsultMessagePoller implements SmartLifecycle {

    private static final Logger log = LoggerFactory.getLogger(ConsultMessagePoller.class);

    @Autowired
    private CloudAccount cloudAccount;

    @Autowired
    private MessageConsumeService messageConsumeService;

    private volatile Thread worker;

    @Override
    public synchronized void start() {
        String queueName = PropertiesReader.getValue("mns", MessageConsumeServiceImp.CONSULT_MSG_QUEUE);
        CloudQueue queue = cloudAccount.getMNSClient().getQueueRef(queueName);
        worker = new Thread(() -> messageConsumeService.consumeMessage(queue), "consult-msg-poller");
        worker.setDaemon(true);
        worker.start();
        log.info("consult message poller started on queue {}", queueName);
    }

    /** The consume loop never ends by itself; the daemon thread ends with the program. */
    @Override
    public synchronized void stop() {
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
    }

    @Override
    public boolean isRunning() {
        return worker != null;
    }
}
