package com.ixtavan.tianxiao.dal.fee.dao;

import com.ixtavan.tianxiao.dal.fee.po.TxFeeIncomeDay;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface TxFeeIncomeDayDao extends CommonDao<TxFeeIncomeDay> {

	TxFeeIncomeDay getByDayType(Long orgId, String day, int courseGroupId, String... fields);

	/**
	 * 充值金额统计
	 */
	List<TxFeeIncomeDay> listByTopIncome(List<Long> orgIds, Integer isTop, Date startTime, Date endTime, PageDto page, String... fields);

	/**
	 * 统计充值人数、不重复
	 */
	List<TxFeeIncomeDay> listBySumaryIncome(List<Long> orgIds, Date startTime, Date endTime, PageDto page, String... fields);

	/**
	 * 日报接口充值统计
	 */
	List<TxFeeIncomeDay> listByDayType(List<Long> orgIds, Date startTime, Date endTime, String... fields);

	Map<Long, Long> incomeByDay(List<Long> orgIds, Date startTime, Date endTime);
	
	
	/**
	 * Takes the range filters plus isTop, orderKey, orderType and paging. It spans a list of orgs, unlike
	 * listTopIncomeByGroup.
	 */
	List<TxFeeIncomeDay> listTopIncomeByOrg(List<Long> orgIds, List<Long> campusIds,List<String> types,Date startTime, Date endTime, Integer isTop, String orderKey, Integer orderType,PageDto pageDto);
	
	/**
	 * Takes the same filters as listTopIncomeByOrg, without isTop, orderKey, orderType or paging.
	 */
	int countTopIncomeByOrg(List<Long> orgIds, List<Long> campusIds,List<String> types, Date startTime, Date endTime);
	
	List<TxFeeIncomeDay> listTopIncomeByGroup(Long orgId, List<Long> campusIds,List<String> types,Date startTime, Date endTime, Integer isTop, String orderKey, Integer orderType,PageDto pageDto);
	
	/**
	 * Takes the same filters as listTopIncomeByGroup, without isTop, orderKey, orderType or paging.
	 */
	int countTopIncomeByGroup(Long orgId, List<Long> campusIds,List<String> types, Date startTime, Date endTime);
	

}
