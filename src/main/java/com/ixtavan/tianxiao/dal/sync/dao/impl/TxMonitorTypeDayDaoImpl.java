/*
 * Reads tx_monitor_type_day rows, either for one org over a date range or for all orgs limited to
 * a set of entries, and folds the latter into totals per org and entry. mapUseMonitorType keeps
 * its keys in first-seen order through LinkedHashMap.
 */
package com.ixtavan.tianxiao.dal.sync.dao.impl;

import com.ixtavan.tianxiao.dal.sync.dao.TxMonitorTypeDayDao;
import com.ixtavan.tianxiao.dal.sync.po.TxMonitorTypeDay;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class TxMonitorTypeDayDaoImpl extends JdbcTemplateDaoSupport<TxMonitorTypeDay> implements TxMonitorTypeDayDao {

    public TxMonitorTypeDayDaoImpl() {
        super(TxMonitorTypeDay.class);
    }

    /** The org's day rows with mdate in [startTime, endTime], newest first. */
    @Override
    public List<TxMonitorTypeDay> listTypeDay(Long orgId, Date startTime, Date endTime, String... fields) {
        SingleSqlBuilder<TxMonitorTypeDay> builder = createSqlBuilder(fields);
        builder.eq("orgId", orgId);
        builder.between("mdate", startTime, endTime);
        builder.desc("mdate");
        return queryList(builder);
    }

    /** All orgs' day rows of the entries with mdate in [minDate, maxDate]. */
    @Override
    public List<TxMonitorTypeDay> listUseMonitorType(Date minDate, Date maxDate, List<Integer> targetFroms) {
        SingleSqlBuilder<TxMonitorTypeDay> builder = createSqlBuilder();
        builder.between("mdate", minDate, maxDate);
        builder.in("opFrom", targetFroms);
        // Sorting by org, entry and date keeps each org's entries together and each entry's days
        // in date order.
        builder.asc("orgId", "opFrom", "mdate");
        return queryList(builder);
    }

    /**
     * The same rows summed per org and entry, keyed "orgId_opFrom" (pv and uv added up over the days).
     */
    @Override
    public Map<String, TxMonitorTypeDay> mapUseMonitorType(Date minDate, Date maxDate, List<Integer> targetFroms) {
        Map<String, TxMonitorTypeDay> map = new LinkedHashMap<>();
        for (TxMonitorTypeDay day : listUseMonitorType(minDate, maxDate, targetFroms)) {
            String key = day.getOrgId() + "_" + day.getOpFrom();
            TxMonitorTypeDay sum = map.get(key);
            if (sum == null) {
                // The first day row of a key becomes the running total and is changed in place for
                // later days, so its mdate stays that first day; for example, pv 3 and then pv 5
                // gives 8.
                map.put(key, day);
            } else {
                sum.setPv(value(sum.getPv()) + value(day.getPv()));
                sum.setUv(value(sum.getUv()) + value(day.getUv()));
            }
        }
        return map;
    }

    /**
     * Treats a null count as 0 so that a missing pv or uv does not break the sum.
     */
    private static int value(Integer number) {
        return number == null ? 0 : number;
    }
}
