/*
 * Adds queries over monthly consult user stat rows to the generic CommonDao operations. The count
 * methods return int totals for an org, filtered by status, source type or time range. The query
 * lookup returns a single row, and the paged list takes a PageDto.
 */
package com.ixtavan.tianxiao.dal.sync.dao;

import com.ixtavan.tianxiao.dal.sync.po.TxConsultUserStatMonth;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Date;
import java.util.List;

public interface TxConsultUserStatMonthDao extends CommonDao<TxConsultUserStatMonth> {

    int countEnrolls(Long orgId, int yesSignUp, Date startTime, Date endTime);

    int countByOrgConsultStatus(Long orgId, int status, int sourceType);

    int countByTime(long orgId, Date startTime, Date endTime);

    TxConsultUserStatMonth getTxConsultStatByQuery(long orgId, long consultUserId, long userId, Integer type, Date startTime, Date endTime);
    
    List<TxConsultUserStatMonth> getPageTxConsultUserStatMonthByStatus(Long orgId, int status, Date startDate, Date endDate, PageDto pageDto);
}
