package com.ixtavan.tianxiao.dal.statistic.dao;

import com.ixtavan.tianxiao.dal.statistic.po.TxFinanceRecordDay;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Adds day-level finance queries to the CRUD inherited from CommonDao.
 */
public interface TxFinanceRecordDayDao extends CommonDao<TxFinanceRecordDay> {

    /**
     * opType and opTo are primitive int, so they cannot be null; day is a String.
     */
    TxFinanceRecordDay getByDayType(Long orgId, String day, int opType, int opTo, String... fields);

    List<TxFinanceRecordDay> list(Long orgId, Date startTime, Date endTime, String... fields);

    /**
     * 统计机构的收入
     *
     * @param orgId     机构的Id
     * @param startDate 开始的时间
     * @param endDate   结束的时间
     * @return Double
     */
    Double getIncome(Long orgId,
                     Date startDate,
                     Date endDate);

    /**
     * Takes Integer org ids, while the single-org methods take a Long orgId.
     */
    Double getIncomes(final List<Integer> orgIds, final Date mdateStart, final Date mdateEnd);

    /**
     * Map keys are Integer, matching the element type of orgIds.
     */
    Map<Integer, Double> queryByOrgIds(final List<Integer> orgIds, final Date mdateStart, final Date mdateEnd);
}
