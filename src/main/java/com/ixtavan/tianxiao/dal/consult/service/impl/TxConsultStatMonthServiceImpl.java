/*
 * Records one monthly consult statistic by copying the caller's values into a new
 * TxConsultUserStatMonth row and passing it to the DAO.
 */
package com.ixtavan.tianxiao.dal.consult.service.impl;

import com.ixtavan.tianxiao.dal.consult.service.TxConsultStatMonthService;
import com.ixtavan.tianxiao.dal.sync.dao.TxConsultUserStatMonthDao;
import com.ixtavan.tianxiao.dal.sync.po.TxConsultUserStatMonth;

import java.util.Date;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class TxConsultStatMonthServiceImpl implements TxConsultStatMonthService{
	private static final Logger log = LoggerFactory.getLogger(TxConsultStatMonthServiceImpl.class);
	
	@Resource
	private TxConsultUserStatMonthDao txConsultUserStatMonthDao;

	@Override
	public void saveStat(long orgId, long consultUserId, long userId, int status, int sourceType, int number) {
		// Each call builds a fresh record; no existing row is read or merged here.
		TxConsultUserStatMonth dto = new TxConsultUserStatMonth();
		dto.setOrgId(orgId);
		dto.setConsultUserId(consultUserId);
		dto.setUserId(userId);
		dto.setStatus(status);
		dto.setSourceType(sourceType);
		dto.setNumber(number);
		// One Date instance feeds both timestamps, so creation and update times match exactly on a
		// new row.
		Date now = new Date();
		dto.setCreateTime(now);
		dto.setUpdateTime(now);
		txConsultUserStatMonthDao.save(dto);
	}


	
}
