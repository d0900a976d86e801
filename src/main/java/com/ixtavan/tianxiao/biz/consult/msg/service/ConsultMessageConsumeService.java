/*
 * Handler contract: names the message source it serves and consumes a raw message body, returning
 * whether it succeeded.
 */
package com.ixtavan.tianxiao.biz.consult.msg.service;

import com.ixtavan.tianxiao.dal.push.constant.MessageSource;

public interface ConsultMessageConsumeService {
	MessageSource getConsultType();
	boolean consume(String messageBody);
}
