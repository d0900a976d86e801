/*
 * Integration tests for the three fee sync jobs. Each test seeds signup, course, course-group,
 * refund or transfer rows through JdbcTemplate, runs one SyncFeeService bean and reads back
 * yunying.tx_fee_income_day and yunying.tx_fee_student_day. Every key comes from id(), so rows
 * left by earlier runs or other tests in the shared schema do not match the queries. Signups are
 * dated in the past. Refund and transfer rows are stamped two seconds ahead of now, and the tests
 * call sync repeatedly until the day's income row appears. Two cases check that when the
 * student-day row cannot be written, the matching income is not kept either.
 */
package com.ixtavan.tianxiao.biz.fee.sync.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixtavan.tianxiao.biz.fee.sync.SyncFeeService;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Part 025: the fee sync jobs turn paid sign-ups, refunds and transfer refunds into daily income rows per org and
 * course group, and daily rows per student.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SyncFeeServicesTest {

    /**
     * Three beans of the same SyncFeeService type are injected, so each is picked by bean name;
     * injecting by type alone would be ambiguous.
     */
    @Resource(name = "feeSignupRecordService")
    private SyncFeeService signupSync;
    @Resource(name = "feeSignupRefundRecordService")
    private SyncFeeService refundSync;
    @Resource(name = "feeTransferRefundService")
    private SyncFeeService transferRefundSync;
    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Returns a random int in [100,000,000, 2,000,000,000), upper bound excluded, used for orgs,
     * purchases, users, courses and transfer numbers; a collision with existing rows is unlikely
     * but not ruled out.
     */
    private static int id() {
        return ThreadLocalRandom.current().nextInt(100_000_000, 2_000_000_000);
    }

    /**
     * Inserts an unsynced signup (sync_fee 0) with total 9000. The one time string fills pay_time,
     * create_time and update_time, and its day is the pay_day the income rows are expected under,
     * e.g. "1980-01-02 10:00:00" gives 1980-01-02.
     */
    private void signup(int org, long purchaseId, String updateTime) {
        jdbc.update("insert into yunying.org_signup_info (org_id, signup_purchase_id, total_prices, pay_type, pay_time,"
                + " purchase_status, split_result, is_del, order_type, sms_send, sync_fee, create_time, update_time)"
                + " values (?, ?, 9000, 5, ?, 1, 1, 0, 0, 1, 0, ?, ?)", org, purchaseId, updateTime, updateTime,
                updateTime);
    }

    private int groupOf(int org, long courseId, String name) {
        jdbc.update("insert into yunying.org_course_group (org_id, name, is_deleted) values (?, ?, 0)", org, name);
        // max(id) for the org returns the group just inserted, because the org id is fresh and
        // only this test adds groups to it.
        int groupId = jdbc.queryForObject("select max(id) from yunying.org_course_group where org_id = ?",
                Integer.class, org);
        // Links the course to the new group with course_type 2, which is how the sync finds the
        // group of a signed-up or parent course.
        jdbc.update("insert into yunying.org_course_group_relate (course_group_id, course_id, course_type, is_deleted)"
                + " values (?, ?, 2, 0)", groupId, courseId);
        return groupId;
    }

    /** course_group_id, signup_income, signup_fee, signup_amount, signup_preferential, signup_refund of the org's day. */
    private List<List<Long>> incomeRows(int org, String day) {
        // Rows are sorted by course_group_id, so the ungrouped row (group 0) comes first in the
        // expected lists.
        return jdbc.query("select * from yunying.tx_fee_income_day where org_id = ? and pay_day = ?"
                + " order by course_group_id", (rs, i) -> Arrays.asList(rs.getLong("course_group_id"),
                        rs.getLong("signup_income"), rs.getLong("signup_fee"), rs.getLong("signup_amount"),
                        rs.getLong("signup_preferential"), rs.getLong("signup_refund")), org, day);
    }

    private Map<String, Object> studentDay(int org, long userId) {
        // queryForMap fails unless exactly one row matches, so this also asserts the student has a
        // single day row for the org.
        return jdbc.queryForMap("select student_counts, student_times from yunying.tx_fee_student_day"
                + " where org_id = ? and user_id = ?", org, userId);
    }

    @Test
    void aPaidSignupIsCountedOncePerCourseGroupAndStudent() {
        int org = id();
        long purchaseId = id();
        long userId = id();
        long grouped = id();
        long ungrouped = id();
        signup(org, purchaseId, "1980-01-02 10:00:00");
        String course = "insert into yunying.org_signup_course (org_id, user_id, signup_purchase_id, org_course_id,"
                + " pay_price, preferential, is_del) values (?, ?, ?, ?, ?, ?, 0)";
        // One purchase with two courses: the grouped one pays 6000 with 500 preferential, the
        // ungrouped one pays 3000 with none.
        jdbc.update(course, org, userId, purchaseId, grouped, 6000, 500);
        jdbc.update(course, org, userId, purchaseId, ungrouped, 3000, 0);
        int groupId = groupOf(org, grouped, "器乐");
        // Poundage is set only for the grouped course, so only that row gets a signup_fee.
        jdbc.update("insert into yunying.course_purchase (purchase_id, course_id, org_id, poundage) values (?, ?, ?, 0.3)",
                purchaseId, grouped, org);
        // a signup whose student row cannot be written (its times are null) keeps none of its income either
        int brokenOrg = id();
        long brokenPurchase = id();
        long brokenUser = id();
        signup(brokenOrg, brokenPurchase, "1980-01-05 10:00:00");
        jdbc.update(course, brokenOrg, brokenUser, brokenPurchase, ungrouped, 3000, 0);
        // The null student_times is what makes the sync's write of this student row fail.
        jdbc.update("insert into yunying.tx_fee_student_day (org_id, user_id, create_day, student_counts, student_times)"
                + " values (?, ?, '1980-01-05', 1, null)", brokenOrg, brokenUser);

        signupSync.sync();

        // No income row for the failed signup, and sync_fee still 0, so the signup stays unsynced.
        assertEquals(0, incomeRows(brokenOrg, "1980-01-05").size());
        assertEquals(0, jdbc.queryForObject("select sync_fee from yunying.org_signup_info where signup_purchase_id = ?",
                Integer.class, brokenPurchase).intValue());
        jdbc.update("delete from yunying.org_signup_info where signup_purchase_id = ?", brokenPurchase);

        // Group 0 gets the ungrouped 3000 with no fee, so amount is 3000. The group row keeps
        // income 6000 and preferential 500, and its amount is income minus fee: 6000 - 30 = 5970.
        // No refunds yet.
        assertEquals(Arrays.asList(Arrays.asList(0L, 3000L, 0L, 3000L, 0L, 0L),
                Arrays.asList((long) groupId, 6000L, 30L, 5970L, 500L, 0L)), incomeRows(org, "1980-01-02"));
        // Group 0 has no group row, yet its income row carries a fixed name; the grouped row
        // carries the group's own name.
        assertEquals(Arrays.asList("未分类", "器乐"), jdbc.queryForList("select course_group_name from yunying.tx_fee_income_day"
                + " where org_id = ? order by course_group_id", String.class, org));
        // One student is counted once for the day, while student_times is 2, one per course row of
        // the purchase.
        assertEquals(1, studentDay(org, userId).get("student_counts"));
        assertEquals(2, studentDay(org, userId).get("student_times"));
        assertEquals(1, jdbc.queryForObject("select sync_fee from yunying.org_signup_info where signup_purchase_id = ?",
                Integer.class, purchaseId).intValue());
    }

    @Test
    void aCashRefundIsAddedToTheDayOfTheRefundAndTakesTheStudentOff() {
        int org = id();
        long purchaseId = id();
        long userId = id();
        signup(org, purchaseId, "1980-02-03 10:00:00");
        // the student's row of the signup's day cannot be written at first (its times are null)
        jdbc.update("insert into yunying.tx_fee_student_day (org_id, user_id, create_day, student_counts, student_times)"
                + " values (?, ?, '1980-02-03', 1, null)", org, userId);
        // This sync runs before the refund below exists.
        refundSync.sync();
        jdbc.update("insert into yunying.org_signup_refund (org_id, user_id, signup_purchase_id, course_id, refund_type,"
                + " refund_price, create_time) values (?, ?, ?, ?, 1, 800, now() + interval 2 second)", org, userId,
                purchaseId, id());
        // Today is computed with the same expression as the refund's create_time, so the two agree
        // even when the run crosses midnight.
        String today = jdbc.queryForObject("select date_format(now() + interval 2 second, '%Y-%m-%d')", String.class);
        refundSync.sync();
        refundSync.sync();
        // Two syncs while the student row is still unwritable leave no income row for the refund
        // day.
        assertEquals(0, incomeRows(org, today).size());
        // once the row can be written, the refund that failed is applied, once
        jdbc.update("update yunying.tx_fee_student_day set student_times = 0 where org_id = ?", org);
        // Polls at most ten times and stops as soon as the row appears; the assertion after it
        // expects 800 once, so retries must not add the refund twice.
        for (int i = 0; i < 10 && incomeRows(org, today).isEmpty(); i++) {
            refundSync.sync();
        }

        // The refund's course belongs to no group, so the 800 lands in group 0's signup_refund
        // column only.
        assertEquals(Arrays.asList(Arrays.asList(0L, 0L, 0L, 0L, 0L, 800L)), incomeRows(org, today));
        assertEquals(-1, studentDay(org, userId).get("student_counts"));
    }

    @Test
    void aCashTransferRefundIsAddedToTheGroupOfTheClassesCourse() {
        int org = id();
        long purchaseId = id();
        long courseId = id();
        long classId = id();
        long transferNumber = id();
        signup(org, purchaseId, "1980-03-04 10:00:00");
        // The class is a child of courseId, and only courseId is put in a group, so the refund has
        // to reach the group through the class's parent.
        jdbc.update("insert into cdb.org_course (id, name, parent_id) values (?, '钢琴一班', ?)", classId, courseId);
        int groupId = groupOf(org, courseId, "器乐");
        // Connects the transfer number to the org; the transfer record itself has no org column.
        jdbc.update("insert into yunying.tx_transfer_class_info (org_id, transfer_number) values (?, ?)", org,
                transferNumber);
        transferRefundSync.sync();
        // refund_type 2 of 1200. create_time 1980-03-05 is the day the income row is expected
        // under, while update_time is set two seconds ahead of now.
        jdbc.update("insert into yunying.tx_transfer_class_record (transfer_number, transfer_out_class_id, out_purchase_id,"
                + " refund_type, refund_money, sync_fee, create_time, update_time) values (?, ?, ?, 2, 1200, 0,"
                + " '1980-03-05 09:00:00', now() + interval 2 second)", transferNumber, classId, purchaseId);
        for (int i = 0; i < 10 && incomeRows(org, "1980-03-05").isEmpty(); i++) {
            transferRefundSync.sync();
        }

        // The 1200 is booked under the parent course's group, not group 0.
        assertEquals(Arrays.asList(Arrays.asList((long) groupId, 0L, 0L, 0L, 0L, 1200L)), incomeRows(org, "1980-03-05"));
        // sync_fee 1 marks the transfer record as synced.
        assertEquals(1, jdbc.queryForObject("select sync_fee from yunying.tx_transfer_class_record"
                + " where transfer_number = ?", Integer.class, transferNumber).intValue());
    }
}
