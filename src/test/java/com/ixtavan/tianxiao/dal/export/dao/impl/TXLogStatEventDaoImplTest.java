/*
 * Checks the per-organisation login statistics over a time window. Events are inserted straight
 * into the statistics table with JDBC, then the DAO is asked for distinct accounts, distinct
 * devices and total opens between one second before and one second after now. A random user number
 * keeps other rows out of the counts.
 */
package com.ixtavan.tianxiao.dal.export.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.ixtavan.tianxiao.dal.export.dao.TXLogStatEventDao;
import com.ixtavan.tianxiao.dal.export.dto.LogStatisticDto;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class TXLogStatEventDaoImplTest {

    @Autowired
    private TXLogStatEventDao dao;
    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    void accountsDevicesAndOpensAreCountedPerOrgNumberInTheWindow() {
        long number = ThreadLocalRandom.current().nextLong(1_000_000_000L, 2_000_000_000L);
        long now = System.currentTimeMillis();
        // Inside the window: users 1, 1, 2 on devices d1, d2, d2, giving 2 accounts, 2 devices and
        // 3 opens.
        event(number, 1L, "d1", now);
        event(number, 1L, "d2", now);
        event(number, 2L, "d2", now);
        // Ten million milliseconds, about 2.8 hours, before now, so outside the two-second window.
        event(number, 3L, "d3", now - 10_000_000L); // before the window

        Date from = new Date(now - 1000);
        Date to = new Date(now + 1000);
        Map<Long, LogStatisticDto> stats = dao.getLogStatisticDtoMap(Arrays.asList(number, number + 1), from, to);
        assertEquals(Integer.valueOf(2), stats.get(number).getLoginAccountTotal());
        assertEquals(Integer.valueOf(2), stats.get(number).getLoginDeviceTotal());
        // A number with no events is absent from the map rather than mapped to zero counts.
        assertFalse(stats.containsKey(number + 1));
        assertEquals(Integer.valueOf(3), dao.getOrgOpenTotalMap(Arrays.asList(number), from, to).get(number));
    }

    /**
     * Inserts one event row with its time as epoch milliseconds.
     */
    private void event(long number, long userId, String deviceId, long time) {
        jdbcTemplate.update("insert into db_statistics.tx_logstat_event (event_time, user_number, user_id, device_id)"
                + " values (?, ?, ?, ?)", time, number, userId, deviceId);
    }
}
