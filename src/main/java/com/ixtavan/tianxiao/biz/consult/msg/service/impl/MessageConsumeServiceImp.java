/*
 * Polls an Aliyun MNS queue in an endless loop and dispatches each message to a handler chosen by
 * the digit before a '$' at the start of its body. At startup, afterPropertiesSet gathers every
 * ConsultMessageConsumeService bean from the Spring context into a map keyed by its source value.
 * Spring calls setApplicationContext before that callback, so the context is set when the map is
 * built. A message is deleted from the queue only when its handler returns true; otherwise it
 * stays in the queue.
 */
package com.ixtavan.tianxiao.biz.consult.msg.service.impl;

import com.aliyun.mns.client.CloudQueue;
import com.aliyun.mns.common.ClientException;
import com.aliyun.mns.model.Message;
import com.ixtavan.tianxiao.biz.consult.msg.service.ConsultMessageConsumeService;
import com.ixtavan.tianxiao.biz.consult.msg.service.MessageConsumeService;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Service;

@Service
public class MessageConsumeServiceImp implements InitializingBean, ApplicationContextAware, MessageConsumeService {

	private static final Logger log = LoggerFactory.getLogger(MessageConsumeServiceImp.class);
	private ApplicationContext context;

	private Map<Integer, ConsultMessageConsumeService> messageConsumeServiceMap;

	public static final String CONSULT_MSG_QUEUE = "consult.msg.queue";

	@Override
	public void consumeMessage(CloudQueue queue) {
		log.info("start pop msg from queue:{}", queue.getQueueURL());
		// Multiplier for the client-error backoff: waits grow as 20, 40, 60 s, and the value
		// returns to 1 after any pass without a ClientException.
		int sleepTimes = 1;
		while (true) {
			try {
				// Waits up to 12 seconds for a message; null means none arrived in that window.
				Message msg = queue.popMessage(12);
				if (msg != null) {
					log.info("get msg:{},body:{}", msg.getMessageId(), msg.getMessageBodyAsString());
					// A false result skips the delete, so the message stays in the queue.
					if (consumeMessage(msg)) {
						log.info("msg:{} is success consume", msg.getMessageId());
						queue.deleteMessage(msg.getReceiptHandle());
					}
				} else {
					log.info("no message sleep 10 s");
					try {
						Thread.sleep(10 * 1000);
					} catch (InterruptedException e) {
						// Restores the interrupt flag and leaves the loop, so an interrupt stops
						// polling.
						Thread.currentThread().interrupt();
						return;
					}
				}
				sleepTimes = 1;
			} catch (ClientException e) {
				log.error("catch msn client exception:", e);
				try {
					Thread.sleep(20 * sleepTimes * 1000);
					sleepTimes++;
				} catch (InterruptedException e1) {
					Thread.currentThread().interrupt();
					return;
				} catch (Exception e2) {
					log.error("catch exception:", e);
				}
			} catch (Exception e) {
				// An interrupt while popping comes wrapped by the client; it stops the loop too.
				if (e.getCause() instanceof InterruptedException) {
					Thread.currentThread().interrupt();
					return;
				}
				log.error("pop msg from consult msg queue catch  exception:", e);
			}
		}
	}

	/**
	 * Looks up the handler by type digit and hands it the body without its two-character "N$"
	 * header; for example "3${...}" gives type 3 and the body "{...}". A bad header, a type with
	 * no handler, or any handler exception is logged and returns false.
	 */
	private boolean consumeMessage(Message msg) {
		try {
			Integer consultType = getConsultMsgTypeFromMsgBody(msg);
			ConsultMessageConsumeService service = messageConsumeServiceMap.get(consultType);
			// 去除type$
			return service.consume(msg.getMessageBodyAsString().substring(2));
		} catch (IllegalArgumentException e) {
			log.error("illegal message:", e);
		} catch (Exception e) {
			log.error("consume message catch error:", e);
		}
		return false;
	}

	/**
	 * Accepts only bodies longer than two characters whose second character is '$' and whose first
	 * parses as a digit: "1$x" gives 1, while "a$x" or "12$x" throws IllegalArgumentException.
	 * Only one digit is read.
	 */
	private Integer getConsultMsgTypeFromMsgBody(Message messageBody) {
		String msgBody = messageBody.getMessageBodyAsString();
		if (StringUtils.isNoneBlank(msgBody) && msgBody.length() > 2) {
			String prefix = msgBody.substring(0, 2);
			if (!prefix.endsWith("$")) {
				log.error("message head is illeagl format type$");
				throw new IllegalArgumentException("message format is illegal");
			}
			try {
				return Integer.parseInt(prefix.substring(0, 1));
			} catch (NumberFormatException e) {
				log.error("message head is illeagl format type$");
				throw new IllegalArgumentException("message format is illegal");
			}
		} else {
			log.error("message body is illegal:{}", msgBody);
			throw new IllegalArgumentException("message format is illegal");
		}
	}

	/**
	 * If two handlers report the same source value, the one iterated last overwrites the other in
	 * the map.
	 */
	public void afterPropertiesSet() throws Exception {
		Map<String, ConsultMessageConsumeService> map = context.getBeansOfType(ConsultMessageConsumeService.class);
		messageConsumeServiceMap = new HashMap<>();
		for (ConsultMessageConsumeService service : map.values()) {
			messageConsumeServiceMap.put(service.getConsultType().getValue(), service);
		}
	}

	public void setApplicationContext(ApplicationContext ctx) throws BeansException {
		context = ctx;
	}

}
