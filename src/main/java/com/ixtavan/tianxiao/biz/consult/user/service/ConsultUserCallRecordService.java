/*
 * Declares reading an organization's call records for one consult user between a start and end
 * time, and saving or updating one call record.
 */
package com.ixtavan.tianxiao.biz.consult.user.service;

import com.ixtavan.tianxiao.biz.consult.dto.response.ConsultCallRecordDto;
import com.ixtavan.tianxiao.dal.callservice.po.ConsultCallRecord;

import java.util.List;

public interface ConsultUserCallRecordService {

	List<ConsultCallRecordDto> listConsultCallRecord(Long orgId, Long consultUserId, Long startTime, Long endTime);

	void saveOrUpdate(ConsultCallRecord callRecord);

}
