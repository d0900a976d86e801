/*
 * Reads per-day signup payment rows from the DAO and folds them into collection and refund totals,
 * either as one aggregate or one per organization. Both methods query the same four columns with
 * the caller's filters, convert each row's price to hundredths, and route it by its opTo code to
 * income or refund statistics. The service keeps no state beyond the injected DAO, so its methods
 * may be called in any order.
 */
package com.ixtavan.tianxiao.sal.statistics.impl;

import com.ixtavan.tianxiao.dal.statistic.dao.TxSignupRecordDayDao;
import com.ixtavan.tianxiao.dal.statistic.dto.TxSignupRecordStatistics;
import com.ixtavan.tianxiao.dal.statistic.po.TxSignupRecordDay;
import com.ixtavan.tianxiao.sal.organization.finance.constant.FinanceOpTo;
import com.ixtavan.tianxiao.sal.statistics.TxSignupRecordStatisticsService;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TxSignupRecordStatisticsServiceImpl implements TxSignupRecordStatisticsService {

    private static final Logger log = LoggerFactory.getLogger(TxSignupRecordStatisticsServiceImpl.class);

    @Autowired
    private TxSignupRecordDayDao txSignupRecordDayDao;

    @Override
    public TxSignupRecordStatistics getStatisticsSum(Collection<Long> orgIds, Integer opTo, Date startTime, Date endTime) {
        log.info("getSignupRecordStatisticsSum params : orgIds = {}, opTo = {}, startTime = {}, endTime = {}", orgIds, opTo, DateUtil.getAllDayStr(startTime), DateUtil.getAllDayStr(endTime));
        TxSignupRecordStatistics result = new TxSignupRecordStatistics();
        // Only orgId, opPrice, opCount and opTo are fetched, and orgIds, opTo, startTime and
        // endTime are passed through unchanged as the query filters.
        List<TxSignupRecordDay> recordList = txSignupRecordDayDao.getTxSignupStatistics(orgIds, opTo, startTime, endTime,
                new String[] {"orgId", "opPrice", "opCount", "opTo"});
        // With no rows the caller gets an empty statistics object rather than null.
        if (CollectionUtils.isEmpty(recordList)) {
            return result;
        }

        recordList.forEach(o -> {
            // The price is scaled by 100 and rounded so floating error stays out of the totals:
            // 0.29 times 100 gives 28.999999999999996, which rounds to 29.
            Double money = o.getOpPrice() * 100;
            // Rows whose opTo is neither the income code nor the expend code add to neither total
            // and are dropped without a log line.
            if (o.getOpTo().intValue() == FinanceOpTo.INCOME.getCode()) {
                result.getCollectionStatistics().add(Math.round(money), o.getOpCount());
            } else if (o.getOpTo().intValue() == FinanceOpTo.EXPEND.getCode()) {
                result.getRefundStatistics().add(Math.round(money), o.getOpCount());
            }
        });
        log.info("getSignupRecordStatisticsSum result = {}", result);

        return result;
    }

    @Override
    public Map<Long, TxSignupRecordStatistics> getStatisticsDetail(Collection<Long> orgIds, Integer opTo, Date startTime, Date endTime) {
        log.info("getSignupRecordStatisticsDetail params : orgIds = {}, opTo = {}, startTime = {}, endTime = {}", orgIds, opTo, DateUtil.getAllDayStr(startTime), DateUtil.getAllDayStr(endTime));
        Map<Long, TxSignupRecordStatistics> result = Maps.newHashMap();
        List<TxSignupRecordDay> recordList = txSignupRecordDayDao.getTxSignupStatistics(orgIds, opTo, startTime, endTime,
                new String[] {"orgId", "opPrice", "opCount", "opTo"});
        if (CollectionUtils.isEmpty(recordList)) {
            return result;
        }

        recordList.forEach(o -> {
            // An organization gets its entry on its first row, even when that row matches neither
            // opTo code, so it can appear with zero totals.
            if (result.get(o.getOrgId()) == null) {
                TxSignupRecordStatistics orgRecord = new TxSignupRecordStatistics();
                orgRecord.setOrgId(o.getOrgId());

                result.put(o.getOrgId(), orgRecord);
            }

            Double money = o.getOpPrice() * 100;
            if (o.getOpTo().intValue() == FinanceOpTo.INCOME.getCode()) {
                result.get(o.getOrgId()).getCollectionStatistics().add(Math.round(money), o.getOpCount());
            } else if (o.getOpTo().intValue() == FinanceOpTo.EXPEND.getCode()) {
                result.get(o.getOrgId()).getRefundStatistics().add(Math.round(money), o.getOpCount());
            }
        });
        log.info("getSignupRecordStatisticsDetail result = {}", result);

        return result;
    }
}
