/*
 * Adds day-level user source queries to CommonDao. One fetches a single row for an org, consult
 * user and source within a time range. The other counts an org's rows of one source.
 */
package com.ixtavan.tianxiao.dal.sync.dao;

import com.ixtavan.tianxiao.dal.sync.po.TxUserSourceStatisticDay;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Date;

public interface TxUserSourceStatisticDayDao extends CommonDao<TxUserSourceStatisticDay> {
    
    TxUserSourceStatisticDay getTxUserSourceStatisticDay(Long orgId, Long consultUserId, Integer source, Date start, Date end);

    int countByOrgSource(Long orgId, int source, Date startTime, Date endTime);
}
