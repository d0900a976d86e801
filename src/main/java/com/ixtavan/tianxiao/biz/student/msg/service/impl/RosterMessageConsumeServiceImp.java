/*
 * Polls an MNS queue without end and hands each message to a handler picked by the one-digit type
 * at the start of its body. The message is deleted only when that handler reports success. At
 * startup, afterPropertiesSet gathers every OrgStudentMessageConsumeService bean from the context
 * into the shared static map, keyed by getMessageType. Spring calls setApplicationContext before
 * afterPropertiesSet, which is the order this setup needs. consumeMessage(CloudQueue) never
 * returns, so it holds its calling thread.
 */
package com.ixtavan.tianxiao.biz.student.msg.service.impl;

import com.aliyun.mns.client.CloudQueue;
import com.aliyun.mns.common.ClientException;
import com.aliyun.mns.model.Message;
import com.ixtavan.tianxiao.biz.student.msg.service.OrgStudentMessageConsumeService;
import com.ixtavan.tianxiao.biz.student.msg.service.RosterMessageConsumeService;
import com.google.common.collect.Maps;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Service;

@Service
public class RosterMessageConsumeServiceImp implements InitializingBean, ApplicationContextAware, RosterMessageConsumeService {

    private static final Logger log = LoggerFactory.getLogger(RosterMessageConsumeServiceImp.class);
    private ApplicationContext context;
    /**
     * Static, so all instances share it; when two handlers report the same type, the one put last
     * replaces the other.
     */
    public static Map<Integer, OrgStudentMessageConsumeService> messageServiceMap = Maps.newHashMap();

    @Override
    public void consumeMessage(CloudQueue queue) {
        log.info("start pop msg from queue:{}", queue.getQueueURL());
        while (true) {
            try {
                // Waits up to 5 seconds for a message and returns null if none arrives.
                Message message = queue.popMessage(5);
                log.info("[Message] content = " + ToStringBuilder.reflectionToString(message));
                if (message != null) {
                    log.info("get msg:{}", message.getMessageId());
                    // On false or a failure, the message is not deleted and stays in the queue to
                    // be delivered again.
                    if (this.consumeMessage(message)) {
                        log.info("msg:{} is success consume", message.getMessageId());
                        queue.deleteMessage(message.getReceiptHandle());
                    }

                } else {
                    log.info("no message sleep 5 s");
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                    }
                }
            } catch (ClientException e) {
                log.error("catch msn client exception:", e);
                // Backs off 5 seconds after a client error before polling again.
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e1) {
                }
            } catch (Exception e) {
                // Any other exception is logged and the loop polls again at once, with no pause.
                log.error("pop msg from consult msg queue catch  exception:", e);
            }
        }
    }

    /**
     * Returns false on every failure, including a type with no registered handler, where the null
     * map lookup throws and the generic catch handles it. Example: body "3${...}" gives type 3,
     * and handler 3 receives "{...}".
     */
    private boolean consumeMessage(Message message) {
        try {
            Integer msgType = getConsultMsgTypeFromMsgBody(message);
            // body after the two-character "N$" header is passed on
            return messageServiceMap.get(msgType)
                    .consumeMessage(message.getMessageBodyAsString().substring(2));
        } catch (IllegalArgumentException e) {
            log.error("illegal message:{}", e);
        } catch (Exception e) {
            log.error("consume message catch error:{},body str:{}", e, message.getMessageBodyAsString());
            log.error("consume message catch error:{}", e);
        }
        return false;
    }

    /**
     * message body format is "type$content", where type is a single digit
     */
    private Integer getConsultMsgTypeFromMsgBody(Message message) {
        String messageBody = message.getMessageBodyAsString();

        // A null or blank body is rejected, and so is a body of two characters or fewer; "3$"
        // alone fails because nothing follows the header.
        if (StringUtils.isNoneBlank(messageBody) && messageBody.length() > 2) {
            String head = messageBody.substring(0, 2);
            if (head.endsWith("$")) {
                try {
                    // Only the first character is parsed, so "a$x" fails here and becomes an
                    // IllegalArgumentException.
                    return Integer.parseInt(head.substring(0, 1));
                } catch (NumberFormatException e) {
                    log.error("message head is illeagl format type$");
                    throw new IllegalArgumentException("message format is illegal");
                }
            } else {
                log.error("message head is illeagl format type$");
                throw new IllegalArgumentException("message format is illegal");
            }
        } else {
            log.error("message body is illegal:{}", messageBody);
            throw new IllegalArgumentException("message format is illegal");
        }
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Each handler must already be a bean in this context to be registered.
        Map<String, OrgStudentMessageConsumeService> serviceMap = context
                .getBeansOfType(OrgStudentMessageConsumeService.class);
        for (OrgStudentMessageConsumeService service : serviceMap.values()) {
            messageServiceMap.put(service.getMessageType(), service);
        }
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.context = applicationContext;
    }


}
