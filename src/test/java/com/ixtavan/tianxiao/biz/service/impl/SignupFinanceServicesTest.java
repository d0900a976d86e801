/*
 * Drives the signup, refund, transfer, recharge and sync services of a running Spring Boot
 * application directly against the database. Every test builds its own org, students, courses and
 * orders with the helpers at the end, which write amounts in fen (5000 is 50.0). The test then
 * calls a service and reads back the tables or the returned DTOs. The helpers go in a fixed order:
 * org from a random number, course under that number, order before its signup course, and inClass
 * to seat the user in the course. The two SyncPayService jobs are told apart by qualifier, and
 * each is run once by its own test.
 */
package com.ixtavan.tianxiao.biz.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixtavan.tianxiao.Rows;
import com.ixtavan.tianxiao.biz.dto.request.QuitClassRequest;
import com.ixtavan.tianxiao.biz.dto.request.TransferClassDetailRequest;
import com.ixtavan.tianxiao.biz.dto.response.ApplyQuitClassDto;
import com.ixtavan.tianxiao.biz.dto.response.StudentFinanceRecordDto;
import com.ixtavan.tianxiao.biz.dto.response.TransferClassDetailResponse;
import com.ixtavan.tianxiao.biz.service.RechargeService;
import com.ixtavan.tianxiao.biz.service.StudentSignupCourseService;
import com.ixtavan.tianxiao.biz.service.StudentPayService;
import com.ixtavan.tianxiao.biz.service.TransferClassService;
import com.ixtavan.tianxiao.biz.sync.SyncPayService;
import com.ixtavan.tianxiao.constants.signup.SplitCourseResult;
import com.ixtavan.tianxiao.constant.StudentFiannceOpType;
import com.ixtavan.tianxiao.constants.signup.PayResult;
import com.ixtavan.tianxiao.constants.signup.PayType;
import com.ixtavan.tianxiao.dal.signup.constant.SignupCourseStatus;
import com.ixtavan.tianxiao.dal.signup.constant.SignupSupplementType;
import com.ixtavan.tianxiao.dal.signup.constant.SignupType;
import com.ixtavan.tianxiao.dal.signup.constant.TransferClassOrder;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupInfo;
import com.ixtavan.tianxiao.dal.sync.constant.MsgSyncType;
import com.ixtavan.tianxiao.enums.StudentCourseStatus;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.course.dto.request.StudentKexiaoInfoReq;
import com.ixtavan.tianxiao.sal.course.dto.response.StudentSignupInfoDto;
import com.ixtavan.tianxiao.sal.signup.constants.SignupRefundType;
import com.ixtavan.tianxiao.sal.signup.constants.TransferClassResult;
import com.ixtavan.tianxiao.sal.signup.dto.SignupCourseInfoDto;
import com.ixtavan.tianxiao.sal.signup.dto.request.FillCourseInfoRequestDto;
import com.ixtavan.tianxiao.sal.signup.dto.request.TransferClassRequest;
import com.ixtavan.tianxiao.sal.signup.dto.request.TransferLessonInfoDto;
import com.ixtavan.tianxiao.sal.signup.dto.response.OrgSingupInfoDto;
import com.ixtavan.tianxiao.sal.signup.service.SignupService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.httpclient.HttpClientUtils;
import com.ixtavan.tianxiao.util.pay.PayHttpRestUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Part 019: paying an order from the student's balance, quitting a class (or a whole class) with a refund, transferring to
 * another class, recharging the balance, entering the lesson counts of old signups; the job that splits paid orders by course at the pay service
 * and the job that writes the finance statistics of paid orders.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SignupFinanceServicesTest {

    @Autowired
    private StudentPayService payService;
    @Autowired
    private TransferClassService transferService;
    @Autowired
    private RechargeService rechargeService;
    @Autowired
    private SignupService signupService;
    @Autowired
    private StudentSignupCourseService signupCourseService;
    /**
     * Both jobs have the SyncPayService type, so the qualifier decides which bean each field
     * receives.
     */
    @Autowired
    @Qualifier("syncSignupAndSpliteService")
    private SyncPayService splitJob;
    @Autowired
    @Qualifier("syncSignupRecordService")
    private SyncPayService financeJob;
    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void payingFromTheBalanceFreezesTheMoneyAndCancellingTheOrderGivesItBack() {
        long number = number();
        long org = org(number);
        long user = id();
        long student = student(org, user);
        // The student starts with 10000 fen (100.0) free and nothing frozen.
        jdbc.update("insert into yunying.tx_student_finance_account (org_id, student_id, balance, freeze_money, create_time)"
                + " values (?, ?, 10000, 0, now())", org, student);
        long purchase = id();
        order(org, user, student, purchase, 5000, PayResult.IN_PROGRESS.getCode());
        // The 50.0 order is unpaid and has one course for the full 5000 fen.
        signupCourse(org, user, purchase, course(number, "钢琴", 50), 5000, SignupCourseStatus.NOT_PAY.getCode());
        int pay = StudentFiannceOpType.SIGNUP_PAY.getCode();

        // 120.0 is more than both the 100.0 balance and the 50.0 order, and it is refused without
        // touching the balance: the later 7000 is 10000 minus only the 30.0.
        assertThrows(BussinessException.class, () -> payService.payByStudentFiannce(org, 0, purchase, pay, 120.0));
        OrgSignupInfo paid = payService.payByStudentFiannce(org, 0, purchase, pay, 30.0);
        // Paying 30.0 puts 3000 fen into the student-paid part and leaves 2000 of the 5000 total
        // due.
        assertEquals(Arrays.asList(3000L, 2000L), Arrays.asList(paid.getStudentPayPrice(), paid.getTotalPrices()));
        // The 3000 paid leaves the balance (10000 down to 7000) and is held as frozen money.
        assertEquals(Arrays.asList(7000L, 3000L), account(org, student));
        assertEquals(30.0, payService.getStudentFiannce(org, purchase).getSignupFreezeMoney());
        // once part of the order is paid from the balance, only that amount is accepted again
        assertThrows(BussinessException.class, () -> payService.payByStudentFiannce(org, 0, purchase, pay, 20.0));

        // Cancelling returns the frozen 3000 to the balance and marks the order cancelled.
        payService.cancelSignupInfo(org, 0, purchase);
        assertEquals(Arrays.asList(10000L, 0L), account(org, student));
        assertEquals(PayResult.CANCEL.getCode(), jdbc.queryForObject(
                "select purchase_status from yunying.org_signup_info where signup_purchase_id = ?", Integer.class, purchase));
        // There is one record for the payment and one for its return, each of 30.0.
        List<StudentFinanceRecordDto> records = payService.getStudentRecordByStudentId(org, student, new PageDto());
        assertEquals(Arrays.asList(30.0, 30.0), records.stream().map(StudentFinanceRecordDto::getOpMoney)
                .collect(Collectors.toList()));
    }

    @Test
    void quittingAClassRefundsWhatIsLeftOnce() {
        long number = number();
        long org = org(number);
        long user = id();
        student(org, user);
        long course = course(number, "数学班", 100);
        long purchase = id();
        order(org, user, 0, purchase, 10000, PayResult.SUCCESS.getCode());
        signupCourse(org, user, purchase, course, 10000, SignupCourseStatus.HAS_PAY.getCode());
        inClass(org, course, user);

        // With no lessons taken, all 10 lessons remain and the whole 100.0 paid can be refunded.
        ApplyQuitClassDto apply = payService.getSignupCourseByStudent(org, user, course);
        assertEquals(Arrays.asList(10, 100.0), Arrays.asList(apply.getLeftLessonCount(), apply.getCanRefundMoney()));

        QuitClassRequest quit = new QuitClassRequest();
        quit.setUserId(user);
        quit.setCourseId(course);
        quit.setSignupPurchaseId(purchase);
        // The refund is chosen below the refundable 100.0, and 60.0 is stored as 6000 fen.
        quit.setRefundMoney(60.0);
        quit.setRefundType(SignupRefundType.BY_ORG_CASH.getCode());
        quit.setConfirmRefund(1);
        quit.setCascadeId(0);
        payService.confirmQuitClass(org, quit);

        assertEquals(6000L, jdbc.queryForObject("select sum(refund_price) from yunying.org_signup_refund where org_id = ?",
                Long.class, org).longValue());
        // The quit changes both the signup course and the class membership.
        assertEquals(SignupCourseStatus.QUIT_CLASS.getCode(), jdbc.queryForObject(
                "select status from yunying.org_signup_course where signup_purchase_id = ?", Integer.class, purchase));
        assertEquals(StudentCourseStatus.WITHDRAW.getCode(), jdbc.queryForObject(
                "select status from tts.org_student_course where org_id = ?", Integer.class, org));
        assertEquals(60.0, payService.detailQuitClass(org, quit).getRefundMoney());
        // Confirming the same quit again is refused, so the refund is made only once.
        assertThrows(BussinessException.class, () -> payService.confirmQuitClass(org, quit));
    }

    @Test
    void quittingAWholeClassRefundsEachStudentWhatIsLeft() {
        long number = number();
        long org = org(number);
        long cls = course(number, "英语班", 100);
        // course() creates courses with is_class 0; this one is switched to 1 for the whole-class
        // quit.
        jdbc.update("update cdb.org_course set is_class = 1 where id = ?", cls);
        for (long fen : new long[] {10000, 8000}) {
            long user = id();
            student(org, user);
            long purchase = id();
            order(org, user, 0, purchase, fen, PayResult.SUCCESS.getCode());
            signupCourse(org, user, purchase, cls, fen, SignupCourseStatus.HAS_PAY.getCode());
            inClass(org, cls, user);
        }

        // Neither student has used a lesson, so each gets back the full amount paid, 100.0 or
        // 80.0.
        payService.batchQuitClassByClassId(number, cls, SignupRefundType.BY_ORG_CASH.getCode());
        assertEquals(Arrays.asList(8000L, 10000L), jdbc.queryForList("select refund_price from yunying.org_signup_refund"
                + " where org_id = ? order by refund_price", Long.class, org));
    }

    @Test
    void transferringMovesPaidLessonsIntoTheNewClass() {
        long number = number();
        long org = org(number);
        long to = course(number, "新班", 100);
        TransferClassRequest transfer = transferOfHalf(org, number, to);
        long from = transfer.getClassId();
        long student = transfer.getStudentId();
        // Signing up the transfer creates the order in the new class and returns its purchase id.
        long inPurchase = transferService.signup(transfer).getSignupPurchaseId();

        // The old class now shows one transfer for this student.
        assertEquals(1, transferService.check(org, from, student).get("transferSize"));
        // Completing the transfer with a cash refund leaves the new order paid and seats the
        // student in the new class exactly once.
        transferService.refund(org, inPurchase, SignupRefundType.BY_ORG_CASH.getCode());
        assertEquals(PayResult.SUCCESS.getCode(), jdbc.queryForObject(
                "select purchase_status from yunying.org_signup_info where signup_purchase_id = ?", Integer.class, inPurchase));
        assertEquals(1, jdbc.queryForObject("select count(1) from tts.org_student_course where org_id = ? and course_id = ?",
                Integer.class, org, to).intValue());
        TransferClassDetailRequest detailRequest = new TransferClassDetailRequest();
        detailRequest.setInSignupPurchaseId(inPurchase);
        TransferClassDetailResponse detail = transferService.detail(org, detailRequest);
        // The detail of the new order shows the 5 lessons and the 100.0 moved out of the old
        // class.
        assertEquals(5, detail.getTransferOutCourseInfo().getTransferLessonCount());
        assertEquals(100.0, detail.getTransferOutCourseInfo().getTransferClassMoney());
        // a completed transfer order can't be completed again
        assertThrows(BussinessException.class, () -> transferService.refund(org, inPurchase, 1));
    }

    @Test
    void aTransferAnswersWhetherARefundOrAPaymentIsStillDue() {
        long number = number();
        long org = org(number);
        long to = course(number, "新班", 100);
        TransferClassRequest refund = transferOfHalf(org, number, to);
        // A refund of 50.0 on one request makes it a transfer that still owes the student money. A
        // total of 30.0 on the other makes it one the student still has to pay.
        refund.setTransferRefundMoney(50.0);
        TransferClassRequest pay = transferOfHalf(org, number, to);
        pay.setTotalPrice(30.0);
        assertEquals(Arrays.asList(TransferClassResult.NEED_REFUND.getStatus(), TransferClassResult.NEED_PAY.getStatus()),
                Arrays.asList(transferService.signup(refund).getTransferType(), transferService.signup(pay).getTransferType()));
    }

    /** A new student's transfer of 5 of the 10 lessons of a paid order of 200 into the class to. */
    private TransferClassRequest transferOfHalf(long org, long number, long to) {
        long user = id();
        long student = student(org, user);
        // The old signup has 10 lessons for 20000 fen, so half of it is 5 lessons worth 100.0.
        long from = course(number, "旧班", 200);
        long old = id();
        order(org, user, student, old, 20000, PayResult.SUCCESS.getCode());
        signupCourse(org, user, old, from, 20000, SignupCourseStatus.HAS_PAY.getCode());
        inClass(org, from, user);
        TransferClassRequest transfer = new TransferClassRequest();
        transfer.setOrgId(org);
        transfer.setStudentId(student);
        transfer.setClassId(from);
        transfer.setCascadeId(0);
        transfer.setTransferClassMoney(100.0);
        // The new class entry takes the same 5 lessons at 100.0, so money in and out match unless
        // a test changes one side.
        SignupCourseInfoDto in = new SignupCourseInfoDto();
        in.setOrgCourseId(to);
        in.setClassId(to);
        in.setOriginPrice(100.0);
        in.setCount(1);
        in.setLessonCount(5);
        in.setChargeUnit(1);
        transfer.setCourseInfos(Collections.singletonList(in));
        // Points the moved lessons at the old order through its purchase id.
        TransferLessonInfoDto lessons = new TransferLessonInfoDto();
        lessons.setSignupPurchaseId(old);
        lessons.setLessonCount(5);
        lessons.setLessonMoney(100.0);
        lessons.setChargeMode(1);
        transfer.setTransferLessons(Collections.singletonList(lessons));
        return transfer;
    }

    @Test
    void aRechargeOrderPaidInCashRaisesTheBalance() {
        long number = number();
        long org = org(number);
        long student = student(org, id());
        FillCourseInfoRequestDto request = new FillCourseInfoRequestDto();
        request.setOrgId(org);
        request.setStudentId(student);
        request.setSignupType(SignupType.FRONTED.getCode());
        request.setTransferClassOrder(TransferClassOrder.RECHARGE_ORDER.getCode());
        request.setCascadeId(0);
        // An amount of 100000.01 is refused; the next step retries with 200.0.
        request.setTotalPrice(100000.01);
        assertThrows(BussinessException.class, () -> rechargeService.rechargePurchase(request));

        request.setTotalPrice(200.0);
        OrgSingupInfoDto order = rechargeService.rechargePurchase(request);
        // The order carries the amount written out in Chinese characters.
        assertEquals("贰佰元整", order.getChinesePrice());
        // Marking the order paid in cash credits the balance: 200.0 becomes 20000 fen, with
        // nothing frozen.
        signupService.signupSuccess(org, order.getSignupPurchaseId(), PayType.CASH.getCode(), null);
        assertEquals(Arrays.asList(20000L, 0L), account(org, student));
    }

    @Test
    void anOldSignupGetsItsLessonCountEnteredOnce() {
        long number = number();
        long org = org(number);
        long user = id();
        student(org, user);
        long course = course(number, "书法", 100);
        long purchase = id();
        order(org, user, 0, purchase, 10000, PayResult.SUCCESS.getCode());
        long signupCourse = signupCourse(org, user, purchase, course, 10000, SignupCourseStatus.HAS_PAY.getCode());
        // A lesson count of zero and a cascade id of -1 make the signup read as an old one that
        // still needs its lesson count.
        jdbc.update("update yunying.org_signup_course set lesson_count = 0, kexiao_cascade_id = -1 where id = ?",
                signupCourse);
        List<Long> courses = Collections.singletonList(course);
        List<Long> users = Collections.singletonList(user);
        assertEquals(SignupSupplementType.OLD.getCode(),
                signupCourseService.getStudentSignupInfoDtoList(org, courses, users, null, null).get(0).getSupplement());

        StudentKexiaoInfoReq entry = new StudentKexiaoInfoReq();
        entry.setSupplement(SignupSupplementType.OLD.getCode());
        entry.setSignupCourseId((int) signupCourse);
        entry.setCourseId(course);
        entry.setClassId(course);
        entry.setUserId(user);
        entry.setPayPrice(8000L);
        entry.setPaidLessonNum(8);
        entry.setTaskGen(0);
        // The first entry, 8 lessons for 8000 fen, is kept. The second entry, with 3 lessons,
        // changes nothing, and the signup moves to OLD_FIXED.
        signupCourseService.batchSaveKexiaoInfo(org, 5, Collections.singletonList(entry));
        entry.setPaidLessonNum(3);
        signupCourseService.batchSaveKexiaoInfo(org, 5, Collections.singletonList(entry));

        StudentSignupInfoDto entered = signupCourseService.getStudentSignupInfoDtoList(org, courses, users, null, null).get(0);
        assertEquals(Arrays.asList(SignupSupplementType.OLD_FIXED.getCode(), 8, 8000L),
                Arrays.asList(entered.getSupplement(), entered.getPaidLessonNum(), entered.getPayPrice()));
    }

    @Test
    void theSplitJobSplitsPaidOrdersWhoseCoursesAddUpToTheTotal() {
        long number = number();
        long org = org(number);
        long user = id();
        long course = course(number, "美术", 50);
        long whole = id();
        long part = id();
        // Both orders total 5000 fen, but only the first has courses that add up to it; the
        // second's course is 3000.
        order(org, user, 0, whole, 5000, PayResult.SUCCESS.getCode());
        signupCourse(org, user, whole, course, 5000, SignupCourseStatus.HAS_PAY.getCode());
        order(org, user, 0, part, 5000, PayResult.SUCCESS.getCode());
        signupCourse(org, user, part, course, 3000, SignupCourseStatus.HAS_PAY.getCode());

        splitJob.sync();
        // The matching order is split, while the one whose courses fall short stays pending.
        assertEquals(Arrays.asList(SplitCourseResult.SUCCESS.getCode(), SplitCourseResult.PENDING.getCode()),
                Arrays.asList(splitResult(whole), splitResult(part)));
    }

    @Test
    void theFinanceJobTakesThePayServiceRecordOfTheOrdersTime() {
        long number = number();
        long org = org(number);
        long user = id();
        long purchase = id();
        order(org, user, 0, purchase, 5000, PayResult.SUCCESS.getCode());
        signupCourse(org, user, purchase, course(number, "围棋", 50), 5000, SignupCourseStatus.HAS_PAY.getCode());
        // The order is made cash-paid and already split, with a fixed creation time and an update
        // time of now.
        jdbc.update("update yunying.org_signup_info set pay_type = ?, split_result = ?, create_time = '2026-03-01 12:00:00',"
                + " update_time = now() where signup_purchase_id = ?", PayType.CASH.getCode(), SplitCourseResult.SUCCESS.getCode(), purchase);
        for (String[] record : new String[][] {{"2026-03-01 10:00:00", "100"}, {"2026-03-02 10:00:00", "200"}}) {
            Map<String, String> params = new HashMap<>();
            params.put("org_id", String.valueOf(org));
            params.put("create_time", record[0]);
            params.put("curr_balance", record[1]);
            // Posts two pay-service records for the org: one on the order's day with balance 100,
            // and one a day later with 200.
            HttpClientUtils.doPost(PayHttpRestUtil.PAY_SERVICE + "/_data/record", params);
        }
        // the job goes on from the orders changed after its cursor
        int type = MsgSyncType.CW_SIGNUP_RECORD.getSyncType();
        // Rewinds the cursor five seconds, or inserts it if no row of this type exists yet, so the
        // order updated just now falls after it.
        if (jdbc.update("update yunying.tx_msg_sync_timestamp set sync_id = 0, sync_time = now() - interval 5 second"
                + " where sync_type = ?", type) == 0) {
            jdbc.update("insert into yunying.tx_msg_sync_timestamp (sync_type, sync_id, sync_time)"
                    + " values (?, 0, now() - interval 5 second)", type);
        }

        financeJob.sync();
        // The job took the 100 record from the order's day, not the later 200.
        assertEquals(100.0, jdbc.queryForObject("select curr_balance from yunying.tx_finance_info where purchase_id = ?",
                Double.class, String.valueOf(purchase)));
    }

    private int splitResult(long purchase) {
        return jdbc.queryForObject("select split_result from yunying.org_signup_info where signup_purchase_id = ?",
                Integer.class, purchase);
    }

    /**
     * Ids up to 9,000,000,000 need a long, whereas number() stays below 2,000,000,000.
     */
    private static long id() {
        return ThreadLocalRandom.current().nextLong(100_000_000L, 9_000_000_000L);
    }

    private static long number() {
        return ThreadLocalRandom.current().nextLong(100_000_000L, 2_000_000_000L);
    }

    private long org(long number) {
        // The result of Rows.insert is used as the new row's id. The mobile is built from the
        // number, so it differs for each org.
        return Rows.insert(jdbc, "insert into yunying.org_account (number, mobile) values (?, ?)", number, "1" + number);
    }

    private long student(long org, long user) {
        // The mobile is 13 followed by the user id modulo 1,000,000,000.
        return Rows.insert(jdbc, "insert into yunying.org_students (org_id, user_id, student_name, mobile, del_status)"
                + " values (?, ?, '学员', ?, 0)", org, user, "13" + (user % 1_000_000_000L));
    }

    private long course(long orgNumber, String name, double price) {
        // The course is registered under the org number, not the org id, and gets its own random
        // number. Every course starts as a non-class course (is_class 0).
        return Rows.insert(jdbc, "insert into cdb.org_course (org_number, number, name, price, freq, max_student, course_type,"
                + " charge_type, charge_unit, is_course, is_class, parent_id, kexiao_cascade_id)"
                + " values (?, ?, ?, ?, 10, 20, 2, 1, 1, 1, 0, 0, 0)", orgNumber, id(), name, price);
    }

    private void order(long org, long user, long student, long purchase, long totalFen, int purchaseStatus) {
        // The pay purchase id repeats the signup purchase id, and student_pay_price and
        // split_result start at 0.
        Rows.insert(jdbc, "insert into yunying.org_signup_info (org_id, user_id, student_id, signup_purchase_id, pay_purchase_id,"
                + " total_prices, student_pay_price, purchase_status, split_result, status, is_del, order_type, signup_type,"
                + " pay_type, student_name, mobile, remark, create_time, update_time, pay_time)"
                + " values (?, ?, ?, ?, ?, ?, 0, ?, 0, 0, 0, 0, 1, 3, '学员', '', '', now(), now(), now())",
                org, user, student, purchase, purchase, totalFen, purchaseStatus);
    }

    private long signupCourse(long org, long user, long purchase, long course, long payFen, int status) {
        // The course, the class and the course number all take the course id. origin_price is a
        // tenth of the pay, matching 10 lessons: 10000 fen gives 1000 per lesson.
        return Rows.insert(jdbc, "insert into yunying.org_signup_course (org_id, user_id, signup_purchase_id, org_course_id, class_id,"
                + " org_course_number, origin_price, course_discount, count, lesson_count, charge_unit, pay_price, student_pay_price,"
                + " transfer_purchase_money, status, is_del, create_time, update_time)"
                + " values (?, ?, ?, ?, ?, ?, ?, 100, 10, 10, 1, ?, 0, 0, ?, 0, now(), now())",
                org, user, purchase, course, course, course, payFen / 10, payFen, status);
    }

    private void inClass(long org, long course, long user) {
        // student_id here holds the user id, not the org_students row id.
        jdbc.update("insert into tts.org_student_course (org_id, course_id, real_course_id, student_id, status, del_status)"
                + " values (?, ?, ?, ?, 0, 0)", org, course, course, user);
    }

    /**
     * Returns the balance and then freeze_money, both in fen.
     */
    private List<Long> account(long org, long student) {
        return jdbc.queryForObject("select balance, freeze_money from yunying.tx_student_finance_account"
                + " where org_id = ? and student_id = ?", (rs, i) -> Arrays.asList(rs.getLong(1), rs.getLong(2)), org, student);
    }
}
