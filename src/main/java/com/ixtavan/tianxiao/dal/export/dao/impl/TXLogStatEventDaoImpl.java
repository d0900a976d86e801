/*
 * Aggregates app log events per org number over an optional time window. Both public queries go
 * through createBuilder, which filters by the org numbers and the bounds. Each then adds its own
 * aggregates, groups by userNumber and streams rows through a callback that fills a HashMap. Orgs
 * with no events in the window get no entry, and null or empty input returns an empty map without
 * querying.
 */
package com.ixtavan.tianxiao.dal.export.dao.impl;

import com.ixtavan.tianxiao.dal.export.dao.TXLogStatEventDao;
import com.ixtavan.tianxiao.dal.export.dto.LogStatisticDto;
import com.ixtavan.tianxiao.dal.export.po.TXLogstatEvent;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Repository;

/**
 * App log events (db_statistics.tx_logstat_event); userNumber is the org number and eventTime the event's
 * epoch milliseconds.
 */
@Repository
public class TXLogStatEventDaoImpl extends JdbcTemplateDaoSupport<TXLogstatEvent> implements TXLogStatEventDao {

    public TXLogStatEventDaoImpl() {
        super(TXLogstatEvent.class);
    }

    /**
     * Per org number, the distinct accounts (userId) and devices (deviceId) with events in [fromTime, toTime].
     */
    @Override
    public Map<Long, LogStatisticDto> getLogStatisticDtoMap(List<Long> orgNumberList, Date fromTime, Date toTime) {
        Map<Long, LogStatisticDto> result = Maps.newHashMap();
        if (CollectionUtils.isEmpty(orgNumberList)) {
            return result;
        }
        SingleSqlBuilder<TXLogstatEvent> builder = createBuilder(orgNumberList, fromTime, toTime);
        builder.distinctCount("userId", "accounts");
        builder.distinctCount("deviceId", "devices");
        builder.group("userNumber");
        // Runs the builder's SQL with its bound values directly. The callback is called once per
        // grouped row and reads the aliases set just above.
        getNamedJdbcTemplate().query(builder.toSql(), builder.collectConditionValue(), rs -> {
            LogStatisticDto dto = new LogStatisticDto();
            dto.setLoginAccountTotal(rs.getInt("accounts"));
            dto.setLoginDeviceTotal(rs.getInt("devices"));
            // Example: org 1001 with events from users 5, 5 and 7 on devices a and b gives
            // accounts 2 and devices 2, stored under key 1001.
            result.put(rs.getLong("userNumber"), dto);
        });
        return result;
    }

    /**
     * Per org number, the count of its events in [fromTime, toTime].
     */
    @Override
    public Map<Long, Integer> getOrgOpenTotalMap(List<Long> orgNumbers, Date fromTime, Date toTime) {
        Map<Long, Integer> result = Maps.newHashMap();
        if (CollectionUtils.isEmpty(orgNumbers)) {
            return result;
        }
        SingleSqlBuilder<TXLogstatEvent> builder = createBuilder(orgNumbers, fromTime, toTime);
        builder.count("id", "num");
        builder.group("userNumber");
        getNamedJdbcTemplate().query(builder.toSql(), builder.collectConditionValue(), rs -> {
            // Counts every event row in the window; for example, three events of org 1001 give
            // 1001 mapped to 3.
            result.put(rs.getLong("userNumber"), rs.getInt("num"));
        });
        return result;
    }

    private SingleSqlBuilder<TXLogstatEvent> createBuilder(List<Long> orgNumbers, Date fromTime, Date toTime) {
        SingleSqlBuilder<TXLogstatEvent> builder = createSqlBuilder();
        builder.in("userNumber", orgNumbers);
        // eventTime holds epoch milliseconds, so each Date bound is converted with getTime(). Both
        // ends are inclusive, and a null bound leaves that side open.
        if (fromTime != null) {
            builder.ge("eventTime", fromTime.getTime());
        }
        if (toTime != null) {
            builder.le("eventTime", toTime.getTime());
        }
        return builder;
    }
}
