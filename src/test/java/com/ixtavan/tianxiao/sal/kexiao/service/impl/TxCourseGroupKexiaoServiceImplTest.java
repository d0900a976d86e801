/*
 * Checks that kexiao records after a given id are summed into one tx_course_group_kexiao row per
 * course group and lesson day. syncHistoryData does this across all days and syncDataByTime within
 * a time window. A course in two groups adds its money to both. A course in no group, and a record
 * with del_status 1, add nothing.
 */
package com.ixtavan.tianxiao.sal.kexiao.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixtavan.tianxiao.Rows;
import com.ixtavan.tianxiao.sal.kexiao.service.TxCourseGroupKexiaoService;
import com.ixtavan.tianxiao.util.date.DateUtil;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Kexiao money summed per course group and lesson day from the kexiao records after an id, in full
 * and within a time window.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class TxCourseGroupKexiaoServiceImplTest {

    @Autowired
    private TxCourseGroupKexiaoService service;
    @Autowired
    private JdbcTemplate jdbc;

    private final long org = ThreadLocalRandom.current().nextLong(100_000_000L, 2_000_000_000L);
    /**
     * day1 and day2 are three and two days back; rows() tells the summary rows apart by an exact
     * match on day1.
     */
    private final Date day1 = DateUtil.getDayDiff(-3);
    private final Date day2 = DateUtil.getDayDiff(-2);

    private long group(String name, long... courseIds) {
        long groupId = Rows.insert(jdbc, "insert into yunying.org_course_group (org_id, name, is_deleted) values (?, ?, 0)", org, name);
        for (long courseId : courseIds) {
            jdbc.update("insert into yunying.org_course_group_relate (course_group_id, course_id, is_deleted) values (?, ?, 0)",
                    groupId, courseId);
        }
        return groupId;
    }

    /**
     * Each record starts 10 hours (36,000,000 ms) into its day; the returned row id gives the test
     * its id boundaries.
     */
    private long record(long courseId, Date day, long amount, int delStatus) {
        return Rows.insert(jdbc, "insert into yunying.tx_org_student_kexiao (org_id, course_id, amount, start_time, del_status) values (?, ?, ?, ?, ?)",
                org, courseId, amount, new Timestamp(day.getTime() + 36_000_000), delStatus);
    }

    private Map<String, Long> rows() {
        Map<String, Long> rows = new HashMap<>();
        jdbc.query("select course_type_name, start_time, kexiao from yunying.tx_course_group_kexiao where org_id = ?", rs -> {
            // Keys are the group name plus 1 for a start_time exactly equal to day1, and 2 for any
            // other. So the sums are expected under the day's own timestamp, not the record's
            // 10-hour time.
            rows.put(rs.getString(1) + (rs.getTimestamp(2).getTime() == day1.getTime() ? 1 : 2), rs.getLong(3));
        }, org);
        return rows;
    }

    @Test
    void recordsAddUpPerGroupAndDayInFullAndWithinAWindow() {
        long x = org + 1, y = org + 2, z = org + 3;
        group("钢琴", x, y);
        group("乐理", x);
        // The z record is in no group and is inserted first, so one below its id takes in all six
        // records. Its 70 must still not appear.
        long before = record(z, day1, 70, 0) - 1;
        record(x, day1, 100, 0);
        record(x, day1, 200, 0);
        record(y, day1, 50, 0);
        record(x, day1, 999, 1);
        long last = record(x, day2, 30, 0);

        service.syncHistoryData(before);

        Map<String, Long> expected = new HashMap<>();
        // On day 1 the first group gets 100 + 200 + 50 = 350, leaving out the deleted 999. The
        // second group holds only course x, so 100 + 200 = 300.
        expected.put("钢琴1", 350L);
        expected.put("乐理1", 300L);
        expected.put("钢琴2", 30L);
        expected.put("乐理2", 30L);
        assertEquals(expected, rows());

        record(x, day2, 5, 0);
        record(x, day1, 7, 0);
        // Only records after last are read, and only those from day2's start to 1439 minutes
        // later. So the new 5 lifts both day-2 sums from 30 to 35, while the 7 on day1 is left
        // out.
        service.syncDataByTime(last, day2, DateUtil.getDiffMinute(day2, 24 * 60 - 1));

        expected.put("钢琴2", 35L);
        expected.put("乐理2", 35L);
        assertEquals(expected, rows());
    }
}
