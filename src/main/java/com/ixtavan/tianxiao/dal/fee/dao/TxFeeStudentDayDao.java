/*
 * Declares reads for TxFeeStudentDay: a single row looked up by org, user and day string with
 * selectable fields, and two lists for a set of orgs between a start and end time.
 */
package com.ixtavan.tianxiao.dal.fee.dao;

import com.ixtavan.tianxiao.dal.fee.po.TxFeeStudentDay;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Date;
import java.util.List;

public interface TxFeeStudentDayDao extends CommonDao<TxFeeStudentDay>{

	TxFeeStudentDay getStudentByDay(Long orgId, Long userId, String day,String... fields);

	List<TxFeeStudentDay> studentCountByDay(List<Long> orgIds, Date startTime, Date endTime);

	List<TxFeeStudentDay> studentTimesByDay(List<Long> orgIds, Date startTime, Date endTime);
	
}
