/*
 * Declares the signup payment statistics service: one method totals collection and refund amounts
 * over the given organizations, direction and time range, and the other returns those totals keyed
 * by organization id.
 */
package com.ixtavan.tianxiao.sal.statistics;

import com.ixtavan.tianxiao.dal.statistic.dto.TxSignupRecordStatistics;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

public interface TxSignupRecordStatisticsService {

    /**
     * 统计报名收退款总额
     *
     * @return 报名收退款统计
     */
    TxSignupRecordStatistics getStatisticsSum(Collection<Long> orgIds, Integer opTo, Date startTime, Date endTime);

    /**
     * 分机构统计报名收退款总额
     *
     * @return 报名收退款统计（分机构）
     */
    Map<Long, TxSignupRecordStatistics> getStatisticsDetail(Collection<Long> orgIds, Integer opTo, Date startTime,
            Date endTime);
}
