/*
 * Declares ConsultCallRecord reads beyond the generic CommonDao operations: listing by
 * organisation, student and consulting user, a single-record fetch, paging, and call-time totals
 * over a list of organisation ids, also narrowed by status and a start and end time.
 */
package com.ixtavan.tianxiao.dal.callservice.dao;

import com.ixtavan.tianxiao.dal.callservice.po.ConsultCallRecord;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Date;
import java.util.List;

public interface ConsultCallRecordDao extends CommonDao<ConsultCallRecord> {

	List<ConsultCallRecord> listBy(Long orgId, Long studentId, Long consultUserId);

	ConsultCallRecord get(Integer orgId, Long consultUserId);

    List<ConsultCallRecord> page(PageDto pageDto);
    Integer getCallTimeByOrgId(List<Long> orgIds);

    Integer getCallTimeByOrgIdAndType(List<Long> orgIds, Integer status, Date startTime, Date endTime);
}
