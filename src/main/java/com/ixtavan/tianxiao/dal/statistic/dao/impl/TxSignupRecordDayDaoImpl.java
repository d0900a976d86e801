package com.ixtavan.tianxiao.dal.statistic.dao.impl;

import com.ixtavan.tianxiao.dal.statistic.dao.TxSignupRecordDayDao;
import com.ixtavan.tianxiao.dal.statistic.po.TxSignupRecordDay;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Repository;

/**
 * Signup totals per org, day, source (opType) and direction (opTo: 1 income, 2 refund)
 * (yunying.tx_signup_record_day); amounts are in yuan.
 */
@Repository
public class TxSignupRecordDayDaoImpl extends JdbcTemplateDaoSupport<TxSignupRecordDay>
        implements TxSignupRecordDayDao {

    public TxSignupRecordDayDaoImpl() {
        super(TxSignupRecordDay.class);
    }

    /** The org's row of the day (yyyy-MM-dd), opType and opTo, or null. */
    @Override
    public TxSignupRecordDay getByDayType(Long orgId, String day, int opType, int opTo, String... fields) {
        SingleSqlBuilder<TxSignupRecordDay> builder = createSqlBuilder(fields);
        builder.eq("orgId", orgId);
        builder.dateformat("mdate", "%Y-%m-%d", day);
        builder.eq("opType", opType);
        builder.eq("opTo", opTo);
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    /** The org's rows with startTime <= mdate <= endTime, by day. */
    @Override
    public List<TxSignupRecordDay> getListByMonth(int orgId, Date startTime, Date endTime) {
        SingleSqlBuilder<TxSignupRecordDay> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.ge("mdate", startTime);
        builder.le("mdate", endTime);
        builder.asc("mdate");
        return queryList(builder);
    }

    /** The org's rows of the day of statDate. */
    @Override
    public List<TxSignupRecordDay> getListByDate(Integer orgId, Date statDate) {
        SingleSqlBuilder<TxSignupRecordDay> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.dateformat("mdate", "%Y-%m-%d", String.format("%tF", statDate));
        builder.asc("id");
        return queryList(builder);
    }

    /** The highest id, or 0 for an empty table. */
    @Override
    public Integer maxSignupRecordId() {
        SingleSqlBuilder<TxSignupRecordDay> builder = createSqlBuilder();
        builder.max("id", "maxId");
        Integer max = queryForObject(builder, Integer.class);
        return max == null ? 0 : max;
    }

    /** Up to limit rows with id above minId and mdate not after maxMonth (when given), by id. */
    @Override
    public List<TxSignupRecordDay> getTxSignupRecordListByMinId(Long minId, Date maxMonth, int limit,
            String... fields) {
        SingleSqlBuilder<TxSignupRecordDay> builder = createSqlBuilder(fields);
        builder.gt("id", minId == null ? 0L : minId);
        if (maxMonth != null) {
            builder.le("mdate", maxMonth);
        }
        builder.asc("id");
        builder.setMaxSize(limit);
        return queryList(builder);
    }

    /** The org's income of the day (yyyy-MM-dd) from source opType, in cents; null when there is none. */
    @Override
    public Long getSignupPriceByDay(Long orgId, String day, Integer opType) {
        SingleSqlBuilder<TxSignupRecordDay> builder = createSqlBuilder();
        builder.sum("opPrice", "price");
        builder.eq("orgId", orgId);
        builder.dateformat("mdate", "%Y-%m-%d", day);
        builder.eq("opType", opType);
        builder.eq("opTo", 1);
        Double price = queryForObject(builder, Double.class);
        return price == null ? null : Math.round(price * 100);
    }

    @Override
    public List<TxSignupRecordDay> getTxSignupStatistics(Collection<Long> orgIds, Integer opTo, Date startTime,
            Date endTime, String... fields) {
        if (CollectionUtils.isEmpty(orgIds)) {
            return Collections.emptyList();
        }
        SingleSqlBuilder<TxSignupRecordDay> builder = createSqlBuilder(fields);
        builder.in("orgId", orgIds);
        if (opTo != null) {
            builder.eq("opTo", opTo);
        }
        if (startTime != null) {
            builder.ge("mdate", startTime);
        }
        if (endTime != null) {
            builder.le("mdate", endTime);
        }
        builder.asc("mdate");
        return queryList(builder);
    }
}
