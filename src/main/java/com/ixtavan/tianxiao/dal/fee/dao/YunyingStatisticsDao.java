/*
 * Declares the statistics DAO for TxFeeStudentDay. It adds two queries that each summarise paid
 * signups between two times into a YunyingData.
 */
package com.ixtavan.tianxiao.dal.fee.dao;

import com.ixtavan.tianxiao.dal.fee.dto.YunyingData;
import com.ixtavan.tianxiao.dal.fee.po.TxFeeStudentDay;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Date;

public interface YunyingStatisticsDao extends CommonDao<TxFeeStudentDay>{
    public YunyingData getOfflineData(Date startTime, Date endTime);
    public YunyingData getOnlineData(Date startTime, Date endTime);

}
