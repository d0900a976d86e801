/*
 * Declares one method that sends an assignment publish DTO and returns a boolean.
 */
package com.ixtavan.tianxiao.biz.erp.service;

import com.ixtavan.tianxiao.biz.erp.dto.AssignmentPublishDto;

public interface SendMessageService {
	public boolean send(AssignmentPublishDto assignmentDto);
}
