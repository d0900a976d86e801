/*
 * Declares schedule-record access beyond CommonDao: an int-returning status change scoped by
 * business type and key, and a list query by time and status.
 */
package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.WxBizSchedule;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Date;
import java.util.List;

public interface WxBizScheduleDao extends CommonDao<WxBizSchedule> {

    int updateForChangeStatusByBizTypeAndKey(Integer bizType, Long bizKey, Integer origStatus, Integer newStatus);

    List<WxBizSchedule> queryByScheduleTimeAndStatus(Date now, Integer status);

}
