/*
 * Declares listing the operation logs of one consulter in an organization, returned as pull-log
 * DTOs.
 */
package com.ixtavan.tianxiao.biz.consult.user.service;

import com.ixtavan.tianxiao.biz.consult.user.dto.ConsulterPullLogDto;

import java.util.List;

public interface ConsulterOperationLogService {
	
	/**
	 * 列出操作日志
	 * @param orgId
	 * @param consulterId
	 * @return
	 */
	List<ConsulterPullLogDto> listLogs(Long orgId, Long consulterId);
	
}
