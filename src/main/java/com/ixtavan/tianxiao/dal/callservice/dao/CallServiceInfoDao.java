/*
 * Declares the call-record queries for CallServiceInfo on top of the generic CommonDao operations.
 * They cover call counts between a number and a party, duration totals per subscriber for a month
 * value or a time window, and id-ordered listing with optional paging. CallServiceInfoDaoImpl
 * implements them against the callservice_info table.
 */
package com.ixtavan.tianxiao.dal.callservice.dao;

import com.ixtavan.tianxiao.dal.advisory.dao.dto.CallStatisticDto;
import com.ixtavan.tianxiao.dal.callservice.constant.PartyCallType;
import com.ixtavan.tianxiao.dal.callservice.po.CallServiceInfo;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface CallServiceInfoDao extends CommonDao<CallServiceInfo>{

	Map<String, Object> queryCallCountAndTime(String mobile, Long oppId, PartyCallType partyCallTypeOrgToOpp);

	Integer getTotalDurationByOrgId(Integer orgId);

	List<CallServiceInfo> listCallServiceInfoDesc(Integer orgId, String mobile, PageDto pageDto);

	List<CallServiceInfo> page(Long minId, PageDto page);
    
	Map<Long, CallStatisticDto> getTotalDurationAndCount(Date start, Date end, List<Long> orgIds);

	Integer getLengthByByOrgId(Date startTime, Date endTime, Long orgId);
}
