/*
 * Declares reads for consult messaging: the message records for one id, and a paged list of
 * consulter details filtered by organization, status, consulter flag, off status, source and user
 * id.
 */
package com.ixtavan.tianxiao.biz.consult.msg.service;

import com.ixtavan.tianxiao.biz.consult.dto.ConsultUserDetailDto;
import com.ixtavan.tianxiao.biz.consult.dto.MessageRecordDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.List;

public interface ConsultMsgService {

	public List<MessageRecordDto> getMessageRecordDtoList(Long id);

	public List<ConsultUserDetailDto> getConsultUserDetailDtos(Long orgId, Integer status, Integer isConsulter, Integer offStatus,
			Integer consultSource, PageDto pageDto, Integer userId);
}
