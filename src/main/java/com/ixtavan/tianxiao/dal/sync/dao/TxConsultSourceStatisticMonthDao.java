/*
 * Adds two queries over monthly consult source rows to the CommonDao operations. One lists a
 * consult user's rows of a given type in a time range. The other counts an org's rows of one
 * source type.
 */
package com.ixtavan.tianxiao.dal.sync.dao;

import com.ixtavan.tianxiao.dal.sync.po.TxConsultSourceStatisticMonth;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Date;
import java.util.List;

public interface TxConsultSourceStatisticMonthDao extends CommonDao<TxConsultSourceStatisticMonth> {

    List<TxConsultSourceStatisticMonth> getTxConsultSourceStatisticMonthBySource(Long orgId, Long consultUserId, Integer type, Date startTime, Date endTime);

    int countByOrgSource(Long orgId, int sourceType, Date startTime, Date endTime);
}
