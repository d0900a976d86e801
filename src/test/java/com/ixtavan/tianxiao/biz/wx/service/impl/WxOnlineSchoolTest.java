/*
 * Exercises the WeChat online-school order flow and its statistics in a running Spring context,
 * seeding the org, student and course through DAOs. A paid order is followed from its pay link
 * through the Redis entry behind the link and a cash payment to the 7-day order report and the
 * 30-day student report. Further cases cover a free order, an order with no course lines and
 * unknown report windows. Each test builds its own org, so the reports count only its own order.
 */
package com.ixtavan.tianxiao.biz.wx.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.biz.wx.dto.response.OrderStatisticRespDto;
import com.ixtavan.tianxiao.biz.wx.dto.response.StuStatisticRespDto;
import com.ixtavan.tianxiao.biz.wx.service.StatisticService;
import com.ixtavan.tianxiao.biz.wx.service.WxOrderService;
import com.ixtavan.tianxiao.constants.signup.PayResult;
import com.ixtavan.tianxiao.constants.signup.PayType;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgSinupPurchaseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.org.po.OrgSinupPurchase;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.signup.constant.SignupType;
import com.ixtavan.tianxiao.dal.wx.constant.WxOrderStatus;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.signup.dto.SignupCourseInfoDto;
import com.ixtavan.tianxiao.sal.signup.dto.request.FillCourseInfoRequestDto;
import com.ixtavan.tianxiao.sal.signup.service.SignupService;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.ixtavan.tianxiao.util.properties.UrlProperties;
import com.google.common.collect.Lists;

import java.net.URLDecoder;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class WxOnlineSchoolTest {

    @Autowired
    private WxOrderService wxOrderService;
    @Autowired
    private StatisticService statisticService;
    @Autowired
    private SignupService signupService;
    @Autowired
    private OrgAccountDao orgAccountDao;
    @Autowired
    private OrgInfoDao orgInfoDao;
    @Autowired
    private OrgStudentDao orgStudentDao;
    @Autowired
    private OrgCourseDao orgCourseDao;
    @Autowired
    private OrgSinupPurchaseDao orgSinupPurchaseDao;
    /**
     * The Redis template named payRedisTemplate holds the pay-auth entries that the pay links
     * refer to.
     */
    @Autowired
    @Qualifier("payRedisTemplate")
    private StringRedisTemplate payRedisTemplate;

    /**
     * 10-digit ids from 1,000,000,000 up to but not including 9,000,000,000; a leading "1" makes
     * an 11-character mobile.
     */
    private static long id() {
        return ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
    }

    /**
     * The account is saved first because its generated id becomes the org id and part of the
     * school's short name.
     */
    private long org() {
        OrgAccount account = new OrgAccount();
        account.setNumber(ThreadLocalRandom.current().nextInt(100_000_000, 2_000_000_000));
        account.setMobile("1" + id());
        account.setIsDel(0);
        orgAccountDao.save(account);
        OrgInfo info = new OrgInfo();
        info.setOrgId(account.getId());
        info.setShortName("微校" + account.getId());
        orgInfoDao.save(info);
        return account.getId();
    }

    private OrgStudent student(long orgId) {
        OrgStudent student = new OrgStudent();
        student.setOrgId(orgId);
        student.setUserId(id());
        student.setName("学员");
        student.setMobile("1" + id());
        student.setDelStatus(0);
        orgStudentDao.save(student);
        return student;
    }

    /**
     * A course is saved for its id, which serves as both course and class id; with discount 100,
     * count 1 and no preferential amount, the order is expected to cost the given price.
     */
    private FillCourseInfoRequestDto order(long orgId, OrgStudent student, double price) {
        OrgCourse course = new OrgCourse();
        course.setName("网课");
        course.setCourseType(1);
        orgCourseDao.save(course);
        SignupCourseInfoDto info = new SignupCourseInfoDto();
        info.setOrgCourseId(course.getId());
        info.setClassId(course.getId());
        info.setOriginPrice(price);
        info.setDiscount(100);
        info.setCount(1);
        info.setPreferential(0.0);
        FillCourseInfoRequestDto request = new FillCourseInfoRequestDto();
        request.setOrgId(orgId);
        request.setStudentId(student.getId());
        request.setStudentName(student.getName());
        request.setStudentMobile(student.getMobile());
        request.setSignupType(SignupType.FRONTED.getCode());
        request.setCourseInfos(Lists.newArrayList(info));
        return request;
    }

    @Test
    void anOrderGetsAPayLinkAndCountsInTheStatisticsOncePaid() throws Exception {
        long orgId = org();
        OrgStudent student = student(orgId);
        // Price 120 with a link requested: not free, so a pay URL comes back.
        Map<String, Object> added = wxOrderService.addOrder(order(orgId, student, 120), true);
        Long purchaseId = (Long) added.get("purchaseId");
        assertEquals(false, added.get("freeSuccess"));
        String payUrl = (String) added.get("payUrl");
        // The pay link carries this Redis key, which is built from the purchase id.
        String key = "pay:auth:TX_WX_KEY_" + purchaseId;
        assertTrue(payUrl.startsWith(UrlProperties.getProperty("pay.auth.url") + "?key=" + key + "&sign="), payUrl);
        assertTrue(URLDecoder.decode(payUrl, "UTF-8").contains("order_number=" + purchaseId + "&pay_type="), payUrl);
        // The key holds the payment details, including a user_id field.
        assertTrue(payRedisTemplate.opsForValue().get(key).contains("\"user_id\""));
        assertEquals(WxOrderStatus.NOT_PAY.getCode(), wxOrderService.getOrderInfo(orgId, purchaseId).getWxOrderStatus());
        // the mobile link of an unpaid order
        assertTrue(URLDecoder.decode((String) wxOrderService.payOrder(orgId, purchaseId, false).get("payUrl"), "UTF-8")
                .contains("client=m"));

        // Marks the sign-up as paid in cash on the service side.
        signupService.signupSuccess(orgId, purchaseId, PayType.CASH.getCode(), null);
        // the pay platform's record of the purchase says it is paid
        OrgSinupPurchase purchase = new OrgSinupPurchase();
        purchase.setPurchaseId(purchaseId);
        purchase.setOrgId(orgId);
        purchase.setTotalPrices(120.0);
        purchase.setPayType(String.valueOf(PayType.CASH.getCode()));
        purchase.setStatus(PayResult.SUCCESS.getCode());
        orgSinupPurchaseDao.save(purchase);
        // With the service side and the purchase record both paid, the status reads FINISH.
        assertEquals(WxOrderStatus.FINISH.getCode(), wxOrderService.getPayResult(orgId, purchaseId).getWxOrderStatus());
        assertEquals(1, wxOrderService.getOrderNumInfo(orgId, student.getUserId()).getPaidNum().intValue());
        OrderStatisticRespDto report = statisticService.getOrderReport(orgId, 0);
        // Window 0 gives seven days, oldest first, so index 6 is today.
        assertEquals(7, report.getList().size());
        OrderStatisticRespDto.OrderStatistic today = report.getList().get(6);
        assertEquals(DateUtil.getStrByDate(new Date()), DateUtil.getStrByDate(today.getDay()));
        assertEquals(120.0, today.getAmount(), 0.001);
        assertEquals(1, today.getCourseCount());
        // Today's 120.0 is the only amount, so it is also the maximum.
        assertEquals(120.0, report.getMax(), 0.001);
        StuStatisticRespDto students = statisticService.getStudentReport(orgId, 1);
        // Window 1 gives thirty days; index 29 is the last, and it counts the one student.
        assertEquals(30, students.getList().size());
        assertEquals(1, students.getList().get(29).getCount());

        // a paid order gives no new link
        BussinessException done = assertThrows(BussinessException.class, () -> wxOrderService.payOrder(orgId, purchaseId, true));
        // The refusal carries the completed-order message.
        assertEquals("订单已完成", done.getMessage());
    }

    @Test
    void freeAndEmptyOrdersAndUnknownReportWindows() {
        long orgId = org();
        OrgStudent student = student(orgId);
        // Price 0 completes at once: freeSuccess is true and no pay URL is returned.
        Map<String, Object> free = wxOrderService.addOrder(order(orgId, student, 0), false);
        assertEquals(true, free.get("freeSuccess"));
        assertTrue(!free.containsKey("payUrl"));

        FillCourseInfoRequestDto empty = order(orgId, student, 10);
        // An order with no course lines is refused.
        empty.setCourseInfos(Lists.newArrayList());
        assertThrows(BussinessException.class, () -> wxOrderService.addOrder(empty, true));
        // Window 9 and a null window are both refused, unlike 0 and 1.
        assertThrows(BussinessException.class, () -> statisticService.getOrderReport(orgId, 9));
        assertThrows(BussinessException.class, () -> statisticService.getStudentReport(orgId, null));
    }
}
