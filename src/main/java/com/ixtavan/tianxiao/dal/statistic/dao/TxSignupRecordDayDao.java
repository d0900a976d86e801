package com.ixtavan.tianxiao.dal.statistic.dao;

import com.ixtavan.tianxiao.dal.statistic.po.TxSignupRecordDay;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.Date;
import java.util.List;

public interface TxSignupRecordDayDao extends CommonDao<TxSignupRecordDay> {
	
	TxSignupRecordDay getByDayType(Long orgId, String day, int opType, int opTo, String... fields);

	/**
	 * orgId is a primitive int here, an Integer in getListByDate and a Long elsewhere.
	 */
	List<TxSignupRecordDay> getListByMonth(int orgId, Date startTime, Date endTime);

	List<TxSignupRecordDay> getListByDate(Integer orgId, Date statDate);
	
	/**
	 * Returns Integer, although TxSignupRecordDay.id is a Long.
	 */
	Integer maxSignupRecordId();
	
	/**
	 * Takes a Long minId with an int limit, and a maxMonth upper date.
	 */
	List<TxSignupRecordDay> getTxSignupRecordListByMinId(Long minId, Date maxMonth, int limit, String... fields);

    /**
     * @param orgId   机构Id
     */
    Long getSignupPriceByDay(Long orgId, String day, Integer opType);

    /**
     * The day records of the orgs with mdate between startTime and endTime (both included), of
     * direction opTo when given; only the named fields are read.
     */
    List<TxSignupRecordDay> getTxSignupStatistics(Collection<Long> orgIds, Integer opTo, Date startTime,
            Date endTime, String... fields);
}
