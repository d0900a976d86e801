/*
 * SMS records: a total filtered by business and config fields over a time range passed as strings,
 * and per-organization counts over a date range.
 */
package com.ixtavan.tianxiao.dal.msg.dao;

import com.ixtavan.tianxiao.dal.msg.po.TxSms;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface TxSmsDao extends CommonDao<TxSms> {
	Integer getTxSmsTotal(Integer businessId, Integer configDigesType, Integer businessType, String startTime,
			String endTime);
	
	Map<Long, Integer> getOrgTxSmsCount(Date startTime, Date endTime, List<Long> orgIds);
}
