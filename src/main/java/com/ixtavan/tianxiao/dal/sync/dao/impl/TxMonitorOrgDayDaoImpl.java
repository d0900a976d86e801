/*
 * Reads the tx_monitor_org_day rows of one org over a date range; fields narrows the selected
 * columns through createSqlBuilder, so properties not selected stay null in the results.
 */
package com.ixtavan.tianxiao.dal.sync.dao.impl;

import com.ixtavan.tianxiao.dal.sync.dao.TxMonitorOrgDayDao;
import com.ixtavan.tianxiao.dal.sync.po.TxMonitorOrgDay;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class TxMonitorOrgDayDaoImpl extends JdbcTemplateDaoSupport<TxMonitorOrgDay> implements TxMonitorOrgDayDao {

    public TxMonitorOrgDayDaoImpl() {
        super(TxMonitorOrgDay.class);
    }

    /** The org's day rows with mdate in [startTime, endTime], newest first. */
    @Override
    public List<TxMonitorOrgDay> lastOrgDay(Long orgId, Date startTime, Date endTime, String... fields) {
        SingleSqlBuilder<TxMonitorOrgDay> builder = createSqlBuilder(fields);
        builder.eq("orgId", orgId);
        // between includes both ends, so a range whose start and end are the same day returns that
        // day's row.
        builder.between("mdate", startTime, endTime);
        builder.desc("mdate");
        return queryList(builder);
    }
}
