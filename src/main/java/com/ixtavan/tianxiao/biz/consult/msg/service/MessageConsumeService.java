/*
 * Declares a consumer that processes the messages it pops from a given queue.
 */
package com.ixtavan.tianxiao.biz.consult.msg.service;

import com.aliyun.mns.client.CloudQueue;

public interface MessageConsumeService {

	public void consumeMessage(CloudQueue queue);

}
