package com.ixtavan.tianxiao.dal.statistic.dao.impl;

import com.ixtavan.tianxiao.dal.statistic.dao.TxFinanceRecordDayDao;
import com.ixtavan.tianxiao.dal.statistic.po.TxFinanceRecordDay;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Repository;

/**
 * Finance totals per org and day (yunying.tx_finance_record_day). opTo 1 is income, 2 is expense
 * (refund); amounts are in yuan.
 */
@Repository
public class TxFinanceRecordDayDaoImpl extends JdbcTemplateDaoSupport<TxFinanceRecordDay>
        implements TxFinanceRecordDayDao {

    /** op_to of income rows. */
    private static final int INCOME = 1;

    public TxFinanceRecordDayDaoImpl() {
        super(TxFinanceRecordDay.class);
    }

    /**
     * The org's row of the day (yyyy-MM-dd), pay type opType and direction opTo, or null.
     */
    @Override
    public TxFinanceRecordDay getByDayType(Long orgId, String day, int opType, int opTo, String... fields) {
        SingleSqlBuilder<TxFinanceRecordDay> builder = createSqlBuilder(fields);
        builder.eq("orgId", orgId);
        builder.dateformat("mdate", "%Y-%m-%d", day);
        builder.eq("opType", opType);
        builder.eq("opTo", opTo);
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    /** The org's rows with startTime <= mdate <= endTime (a null bound is open), by day. */
    @Override
    public List<TxFinanceRecordDay> list(Long orgId, Date startTime, Date endTime, String... fields) {
        SingleSqlBuilder<TxFinanceRecordDay> builder = createSqlBuilder(fields);
        builder.eq("orgId", orgId);
        if (startTime != null) {
            builder.ge("mdate", startTime);
        }
        if (endTime != null) {
            builder.le("mdate", endTime);
        }
        builder.asc("mdate");
        return queryList(builder);
    }

    /**
     * The org's income (yuan) of the days from startDate up to, not including, endDate; a null bound is
     * open. 0 when there is none.
     */
    @Override
    public Double getIncome(Long orgId, Date startDate, Date endDate) {
        SingleSqlBuilder<TxFinanceRecordDay> builder = incomeBuilder(startDate, endDate);
        builder.sum("opPrice", "income");
        builder.eq("orgId", orgId);
        Double income = queryForObject(builder, Double.class);
        return income == null ? 0.0 : income;
    }

    /** The summed income of the orgs, as getIncome. */
    @Override
    public Double getIncomes(List<Integer> orgIds, Date mdateStart, Date mdateEnd) {
        if (CollectionUtils.isEmpty(orgIds)) {
            return 0.0;
        }
        SingleSqlBuilder<TxFinanceRecordDay> builder = incomeBuilder(mdateStart, mdateEnd);
        builder.sum("opPrice", "income");
        builder.in("orgId", orgIds);
        Double income = queryForObject(builder, Double.class);
        return income == null ? 0.0 : income;
    }

    /** The income of each org, as getIncome; orgs without income are left out. */
    @Override
    public Map<Integer, Double> queryByOrgIds(List<Integer> orgIds, Date mdateStart, Date mdateEnd) {
        Map<Integer, Double> result = new HashMap<>();
        if (CollectionUtils.isEmpty(orgIds)) {
            return result;
        }
        SingleSqlBuilder<TxFinanceRecordDay> builder = incomeBuilder(mdateStart, mdateEnd);
        builder.select("orgId");
        builder.sum("opPrice", "income");
        builder.in("orgId", orgIds);
        builder.group("orgId");
        getNamedJdbcTemplate().query(builder.toSql(), builder.collectConditionValue(),
                rs -> {
                    result.put(rs.getInt("orgId"), rs.getDouble("income"));
                });
        return result;
    }

    private SingleSqlBuilder<TxFinanceRecordDay> incomeBuilder(Date start, Date end) {
        SingleSqlBuilder<TxFinanceRecordDay> builder = createSqlBuilder();
        builder.eq("opTo", INCOME);
        if (start != null) {
            builder.ge("mdate", start);
        }
        if (end != null) {
            builder.lt("mdate", end);
        }
        return builder;
    }
}
