package com.ixtavan.tianxiao.biz.student.msg.service;

/**
 * Implementations are looked up by getMessageType(); only single-digit types can ever be routed
 * to.
 */
public interface OrgStudentMessageConsumeService {
	
	/**
	 * message type,
	 * @return
	 */
	public int getMessageType();
	
	/**
	 * consume message
	 * @param body
	 * @return success or not
	 */
	public boolean consumeMessage(String body);
	
}
