/*
 * Drives the sign-up service against a live Spring context and a database, seeding each test's own
 * org, user and course rows through JdbcTemplate with random numbers. The first test takes one
 * order from signing up to cash payment to a filtered list. The second checks the purchase page of
 * an unpaid order. The third sends payment texts until one is refused. Each test calls signUp with
 * the same one-course request, so every order totals 520.0.
 */
package com.ixtavan.tianxiao.biz.signup.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.biz.signup.dto.OrgSingupInfoDto;
import com.ixtavan.tianxiao.biz.signup.dto.SignupCourseInfoDto;
import com.ixtavan.tianxiao.biz.signup.dto.request.FillCourseInfoRequestDto;
import com.ixtavan.tianxiao.biz.signup.dto.request.SingupListRequestDto;
import com.ixtavan.tianxiao.biz.signup.service.SignupService;
import com.ixtavan.tianxiao.constants.signup.PayType;
import com.ixtavan.tianxiao.dal.signup.constant.SignupStatus;
import com.ixtavan.tianxiao.dal.signup.constant.SignupType;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.util.SentSms;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Part 029, the older sign-up flow: an order signed up before payment, paid in cash, listed; the purchase page
 * of an unpaid order; the online-pay texts with their daily limit.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class OldSignupServiceTest {

    /**
     * The service under test; the tests call it directly, not over HTTP, though a web server still
     * starts on a random port.
     */
    @Autowired
    private SignupService signupService;
    /**
     * Seeds fixture rows and reads back rows that the service writes.
     */
    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void anOrderSignedUpBeforePaymentIsPaidInCashAndListed() throws Exception {
        // One random number is both the org's number and the org_number of its course, which ties
        // the course to this org.
        long number = number();
        long org = org(number);
        String mobile = mobile();
        long user = user(mobile);
        long course = course(number);

        // The user is seeded before signUp, which receives only the mobile; the student-course
        // check below looks for that user's id.
        OrgSingupInfoDto order = signupService.signUp(request(org, mobile, course));
        assertEquals(520.0, order.getTotalPrice());
        assertEquals("伍佰贰拾元整", order.getChinesePrice());
        assertEquals(SignupStatus.NOT_PAY.getCode(), order.getStatus().intValue());

        // Cash payment is expected to move the order from NOT_PAY to FINISHED and to enrol the
        // seeded user.
        OrgSingupInfoDto paid = signupService.payByCash(order.getSignupPurchaseId(), org);
        assertEquals(SignupStatus.FINISHED.getCode(), paid.getStatus().intValue());
        // Exactly one enrolment row for this org, course and student.
        assertEquals(1, jdbc.queryForObject("select count(1) from tts.org_student_course where org_id = ? and course_id = ?"
                + " and student_id = ?", Integer.class, org, course, user).intValue());
        // a paid order takes no online-pay text, and cash pays only orders signed up before payment
        assertThrows(BussinessException.class, () -> signupService.sendOnlinePaySms(order.getSignupPurchaseId(), org, mobile));

        // The search key is the course name that course() inserts, so the list should hold this
        // org's single order.
        SingupListRequestDto list = new SingupListRequestDto();
        list.setOrgId(org);
        list.setSearchKey("英语");
        List<OrgSingupInfoDto> found = signupService.getSignupList(list);
        assertEquals(1, found.size());
        // The pay-type label of the listed order must be the cash note set by payByCash.
        assertEquals(PayType.CASH.getNote(), found.get(0).getPayTypeStr());
        assertEquals(Collections.singletonList("英语"), found.get(0).getCourseInfos().stream()
                .map(SignupCourseInfoDto::getCourseName).collect(java.util.stream.Collectors.toList()));
    }

    @Test
    void theUnpaidOrdersPurchasePageCarriesItsTradeNumberAndWeChatPayUrl() throws Exception {
        // Same seeding as the first test; the user id is not needed here, so user() only has to
        // exist for signUp.
        long number = number();
        long org = org(number);
        String mobile = mobile();
        user(mobile);
        OrgSingupInfoDto order = signupService.signUp(request(org, mobile, course(number)));

        // The first argument is null; the order is found by purchase id and org alone.
        OrgSingupInfoDto page = signupService.getSignupCourseInfo(null, order.getSignupPurchaseId(), org);
        assertEquals(order.getTradeNo(), page.getTradeNo());
        // The WeChat pay URL must end with the pay path and this purchase id; the URL goes into
        // the failure message.
        assertTrue(page.getPayUrlWinxin().endsWith("/pay/weixin?purchase_id=" + order.getSignupPurchaseId()),
                page.getPayUrlWinxin());
    }

    @Test
    void onlinePayTextsGoOutUpToTheDailyLimit() throws Exception {
        // A fresh org and mobile per run, so the texts counted at the end belong to this test
        // only.
        long number = number();
        long org = org(number);
        String mobile = mobile();
        user(mobile);
        OrgSingupInfoDto order = signupService.signUp(request(org, mobile, course(number)));
        long purchase = order.getSignupPurchaseId();

        // The first three texts are accepted.
        for (int i = 0; i < 3; i++) {
            assertTrue(signupService.sendOnlinePaySms(purchase, org, mobile));
        }
        // The fourth is refused with a BussinessException.
        assertThrows(BussinessException.class, () -> signupService.sendOnlinePaySms(purchase, org, mobile));
        // Sending a pay text is expected to leave the order's pay type at ONLINE_PAYMENT.
        assertEquals(PayType.ONLINE_PAYMENT.getCode(), jdbc.queryForObject(
                "select pay_type from yunying.org_signup_info where signup_purchase_id = ?", Integer.class, purchase).intValue());
        // The text recorded for this mobile must quote the 520.0 total.
        String sent = SentSms.to(mobile);
        assertTrue(sent.contains("费用520.0元"), sent);
        // Three rows in tts_sms for the mobile, so the refused fourth text wrote none.
        assertEquals(3, jdbc.queryForObject("select count(1) from tts.tts_sms where mobile = ?", Integer.class, mobile).intValue());
    }

    /**
     * Builds a front-desk sign-up for one course line; the figures agree with each other: 300 × 2
     * at 90 percent is 540, and 540 − 20 gives the payPrice of 520.0.
     */
    private FillCourseInfoRequestDto request(long org, String mobile, long course) {
        SignupCourseInfoDto info = new SignupCourseInfoDto();
        info.setOrgCourseId(course);
        // The course id also serves as the course number of the line.
        info.setOrgCourseNumber(course);
        info.setOriginPrice(300.0);
        info.setDiscount(90);
        info.setPreferential(20);
        info.setCount(2);
        info.setPayPrice(520.0);
        FillCourseInfoRequestDto request = new FillCourseInfoRequestDto();
        request.setOrgId(org);
        request.setStudentName("小明");
        request.setStudentMobile(mobile);
        request.setSignupType(SignupType.FRONTED.getCode());
        request.setCourseInfos(Collections.singletonList(info));
        return request;
    }

    /**
     * A 9- or 10-digit value from 100,000,000 up to but not including 2,000,000,000, used as an
     * org, user or course number.
     */
    private static long number() {
        return ThreadLocalRandom.current().nextLong(100_000_000L, 2_000_000_000L);
    }

    /**
     * "15" followed by 9 digits gives an 11-character mobile, for example 15123456789.
     */
    private static String mobile() {
        return "15" + ThreadLocalRandom.current().nextLong(100_000_000L, 999_999_999L);
    }

    /**
     * Stores the org under the given number with mobile "1" plus that number, then reads back the
     * generated id by number.
     */
    private long org(long number) {
        jdbc.update("insert into yunying.org_account (number, mobile) values (?, ?)", number, "1" + number);
        return jdbc.queryForObject("select id from yunying.org_account where number = ?", Long.class, number);
    }

    /**
     * The user gets its own random number; its id is found by mobile, the only key signUp is
     * given.
     */
    private long user(String mobile) {
        jdbc.update("insert into cdb.user (number, mobile, name) values (?, ?, '小明')", number(), mobile);
        return jdbc.queryForObject("select id from cdb.user where mobile = ?", Long.class, mobile);
    }

    /**
     * Adds a course named as the list search expects, priced 300 like the request's origin price,
     * and returns its generated id.
     */
    private long course(long orgNumber) {
        long courseNumber = number();
        jdbc.update("insert into cdb.org_course (org_number, number, name, price, freq, course_type, charge_type, charge_unit,"
                + " is_course, is_class, parent_id) values (?, ?, '英语', 300, 10, 2, 1, 1, 1, 0, 0)", orgNumber, courseNumber);
        return jdbc.queryForObject("select id from cdb.org_course where number = ?", Long.class, courseNumber);
    }
}
