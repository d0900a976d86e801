/*
 * Integration tests for statistics services that read and write tables of the yunying schema.
 * JdbcTemplate both seeds rows directly and reads raw columns back. The tests cover the monthly
 * enrollment stages of consult users and consult-source rows, signup and refund day totals over a
 * date range, and the per-minute usage table, which is rolled up by org, type and course and then
 * emptied. Random org ids keep each test's rows apart from the rows of other tests.
 */
package com.ixtavan.tianxiao.sal.statistics.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.ixtavan.tianxiao.dal.roster.constant.EncrollmentTypeEnum;
import com.ixtavan.tianxiao.dal.statistic.dto.TxSignupRecordStatistics;
import com.ixtavan.tianxiao.dal.sync.po.TxMonitorCourseDay;
import com.ixtavan.tianxiao.dal.sync.po.TxMonitorOrgDay;
import com.ixtavan.tianxiao.sal.statistics.TxConsultSourceStatisticMonthService;
import com.ixtavan.tianxiao.sal.statistics.TxConsultStatMonthService;
import com.ixtavan.tianxiao.sal.statistics.TxMonitorTodayMinService;
import com.ixtavan.tianxiao.sal.statistics.TxSignupRecordStatisticsService;
import com.ixtavan.tianxiao.util.date.DateUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Part 067: enrollment stages per month, consult-source rows, sign-up and refund totals, and today's
 * usage-monitor figures.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class StatisticsServicesTest {

    /**
     * Enrollment value used both as the stage saved and as the stage queried.
     */
    private static final int BAOMING = EncrollmentTypeEnum.BAOMING.getValue();

    @Autowired
    private TxConsultStatMonthService statMonthService;
    /** As 026's IndexConfigServiceImpl takes it, beside 035's older service of the same simple name. */
    @Autowired
    private TxConsultStatMonthServiceImpl statMonthServiceImpl;
    /**
     * Fully qualified because its simple name matches the imported TxConsultStatMonthService.
     */
    @Autowired
    private com.ixtavan.tianxiao.dal.consult.service.TxConsultStatMonthService olderStatMonthService;
    @Autowired
    private TxConsultSourceStatisticMonthService sourceService;
    @Autowired
    private TxSignupRecordStatisticsService signupRecordService;
    @Autowired
    private TxMonitorTodayMinService monitorService;
    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Random id in [100000000, 2000000000), used as an org id; nothing checks uniqueness.
     */
    private static long id() {
        return ThreadLocalRandom.current().nextLong(100_000_000L, 2_000_000_000L);
    }

    @Test
    void enrolledConsultUsersOfTheMonthCountOnceEach() {
        long org = id();
        // Five saves make five rows: 11 is saved twice at the enrollment stage, and 13 and 14 are
        // saved with stage 1.
        statMonthService.saveStat(org, 11L, id(), BAOMING, null, null);
        statMonthService.saveStat(org, 11L, id(), BAOMING, 2, 1);
        statMonthService.saveStat(org, 12L, id(), BAOMING, null, null);
        statMonthService.saveStat(org, 13L, id(), 1, null, null);
        olderStatMonthService.saveStat(org, 14L, id(), 1, 0, 1);

        List<Long> enrolled = statMonthServiceImpl.getEnrollConsultIdsByStatus(org, BAOMING, DateUtil.getStartOfMonth(),
                DateUtil.getEndOfMonth(), null);
        // Consult 11 is listed once despite its two rows, and 13 and 14 are left out because their
        // stage is 1.
        assertEquals(Arrays.asList(12L, 11L), enrolled);
        // Each save of consult 11 keeps its own row with number 1 instead of adding to one row.
        assertEquals(Arrays.asList(1, 1), jdbc.queryForList("select number from yunying.tx_consult_user_stat_month where org_id = ?"
                + " and consult_user_id = 11 order by id", Integer.class, org));
        assertEquals(5, jdbc.queryForObject("select count(1) from yunying.tx_consult_user_stat_month where org_id = ?",
                Integer.class, org).intValue());

        // The last argument, 2, ends up as the row's number.
        Long rowId = sourceService.saveTxConsultSourceStatisticMonth(org, 11L, 4, 2);
        assertNotNull(rowId);
        assertEquals(2, jdbc.queryForObject("select number from yunying.tx_consult_source_statistic_month where id = ?",
                Integer.class, rowId).intValue());
    }

    @Test
    void signupAndRefundTotalsInFen() {
        long org1 = id();
        long org2 = id();
        // Rows with op_to 1 count as collections and the op_to 2 row as a refund, as the totals
        // below show.
        String sql = "insert into yunying.tx_signup_record_day (org_id, mdate, op_price, op_count, op_to) values (?, ?, ?, ?, ?)";
        jdbc.update(sql, org1, DateUtil.getDayDiff(-1), 4.35, 2, 1);
        jdbc.update(sql, org1, DateUtil.getDayDiff(-2), 10, 1, 2);
        jdbc.update(sql, org2, DateUtil.getDayDiff(-1), 1.5, 3, 1);
        // Thirty days back lies before the seven-day window, so this 99 is left out.
        jdbc.update(sql, org2, DateUtil.getDayDiff(-30), 99, 1, 1);
        Date from = DateUtil.getDayDiff(-7);

        TxSignupRecordStatistics sum = signupRecordService.getStatisticsSum(Arrays.asList(org1, org2), null, from, new Date());
        // Collections in range are 4.35 + 1.5 = 5.85, returned as 585, with counts 2 + 3 = 5. The
        // refund of 10 comes back as 1000.
        assertEquals(585L, sum.getCollectionStatistics().getMoney());
        assertEquals(5, sum.getCollectionStatistics().getCount());
        assertEquals(1000L, sum.getRefundStatistics().getMoney());
        Map<Long, TxSignupRecordStatistics> detail = signupRecordService.getStatisticsDetail(Arrays.asList(org1, org2), 1, from,
                new Date());
        assertEquals(435L, detail.get(org1).getCollectionStatistics().getMoney());
        assertEquals(0L, detail.get(org1).getRefundStatistics().getMoney());
        assertEquals(150L, detail.get(org2).getCollectionStatistics().getMoney());
    }

    @Test
    void todaysPageViewsRollUpAndTheMinuteTableIsEmptied() {
        long org = id();
        String sql = "insert into yunying.tx_monitor_today_min (org_id, user_id, user_type, op_from, course_id, pv) values (?, ?, ?, ?, ?, ?)";
        // The pv values 3 + 2 + 4 = 9 over user ids 1 and 2 give the org's pv 9 and uv 2. The two
        // user types give two type rows.
        jdbc.update(sql, org, 1, 1, 1, 5, 3);
        jdbc.update(sql, org, 2, 2, 2, 5, 2);
        jdbc.update(sql, org, 1, 1, 2, 0, 4);

        TxMonitorOrgDay orgDay = monitorService.groupByOrgDay(org).get(0);
        assertEquals(Arrays.asList(9, 2), Arrays.asList(orgDay.getPv(), orgDay.getUv()));
        assertEquals(2, monitorService.groupByTypeDay(org).size());
        // For course 5 with the list [1], only the first seeded row is counted: pv 3 from one
        // user.
        TxMonitorCourseDay courseDay = monitorService.groupByCourseDay(org, Collections.singletonList(1)).get(0);
        assertEquals(Arrays.asList(5L, 3, 1), Arrays.asList(courseDay.getCourseId(), courseDay.getPv(), courseDay.getUv()));

        // deleteTodayBase takes no org, and afterwards no rows of this org remain.
        monitorService.deleteTodayBase();
        assertEquals(0, jdbc.queryForObject("select count(1) from yunying.tx_monitor_today_min where org_id = ?", Integer.class, org)
                .intValue());
    }
}
