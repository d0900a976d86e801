/*
 * Reads type-day monitor rows in two ways. One is a per-org date-range list. The other has no org
 * filter: it returns rows limited by a list of targetFroms, either as a list or as a map keyed by
 * String.
 */
package com.ixtavan.tianxiao.dal.sync.dao;

import com.ixtavan.tianxiao.dal.sync.po.TxMonitorTypeDay;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface TxMonitorTypeDayDao extends CommonDao<TxMonitorTypeDay> {
	
	List<TxMonitorTypeDay> listTypeDay(Long orgId, Date startTime, Date endTime, String... fields);

	List<TxMonitorTypeDay> listUseMonitorType(Date minDate, Date maxDate, List<Integer> targetFroms);
	
	Map<String, TxMonitorTypeDay> mapUseMonitorType(Date minDate, Date maxDate, List<Integer> targetFroms);
}
