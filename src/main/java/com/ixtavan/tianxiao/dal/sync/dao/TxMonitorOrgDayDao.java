/*
 * Extends CommonDao with a time-range query over an org's day monitor rows, reading only the named
 * fields.
 */
package com.ixtavan.tianxiao.dal.sync.dao;

import com.ixtavan.tianxiao.dal.sync.po.TxMonitorOrgDay;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Date;
import java.util.List;

public interface TxMonitorOrgDayDao extends CommonDao<TxMonitorOrgDay> {

    List<TxMonitorOrgDay> lastOrgDay(Long orgId, Date startTime, Date endTime, String... fields);
}
