/*
 * Contract for consuming messages from an Alibaba Cloud MNS queue.
 */
package com.ixtavan.tianxiao.biz.student.msg.service;

import com.aliyun.mns.client.CloudQueue;

public interface RosterMessageConsumeService {

	public void consumeMessage(CloudQueue queue);
	
}
