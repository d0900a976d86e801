/*
 * Declares lookups of consultation sources, system-wide or per org, returned as DTO lists,
 * Long-keyed maps, a string or a label match.
 */
package com.ixtavan.tianxiao.sal.consult.service;

import com.ixtavan.tianxiao.dal.org.po.TXSaleClueRule;
import com.ixtavan.tianxiao.sal.consult.dto.ConsultCustomSourceDto;

import java.util.List;
import java.util.Map;

public interface ConsultSourceService {

    List<ConsultCustomSourceDto> listConsultSystemSource(Boolean inSelection);
  
    String getConsultSourceStr(Long sourceId);
    
    /**
     * Boxed inSelection lets callers pass null here too.
     */
    Map<Long, ConsultCustomSourceDto> mapConsultSourceDto(Long orgId, Boolean inSelection);
    
    ConsultCustomSourceDto getByLabel(Long orgId,String label);

    /**
     * Scope and isPaused are boxed, so callers may pass null.
     */
    List<ConsultCustomSourceDto> selection(Long orgId, TXSaleClueRule rule, Integer scope, Integer isPaused);

	/**
	 * The primitive return means implementations cannot answer null.
	 */
	boolean isSystemSource(Long sourceId);

	
}
