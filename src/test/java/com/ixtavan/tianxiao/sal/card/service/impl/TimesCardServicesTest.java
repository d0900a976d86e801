/*
 * Runs the times-card flow on the real services and DAOs. buyCard saves a card order, turns it
 * into a card in INIT status, checks that the unpaid card cannot sign, then pays the order in cash
 * so the card reaches SUCCESS. The tests then sign with the card by QR scan, either alone or tied
 * to a lesson, and check sign counts, lesson enrolment and sign rows, and finally delay the card
 * under the default rule and an org-specific one. Each test creates its own org and student with
 * random ids, so rows from other runs do not mix in.
 */
package com.ixtavan.tianxiao.sal.card.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.constant.LessonType;
import com.ixtavan.tianxiao.constant.SignStatus;
import com.ixtavan.tianxiao.constant.finance.PurchaseTimescardStatus;
import com.ixtavan.tianxiao.constants.signup.PayType;
import com.ixtavan.tianxiao.dal.card.dao.TxCardSignDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgLessonSignDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentLessonDao;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgClassLesson;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.org.po.OrgLessonSign;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentLesson;
import com.ixtavan.tianxiao.dal.signup.constant.TransferClassOrder;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupInfoDao;
import com.ixtavan.tianxiao.dal.signup.dao.TxPurchaseTimescardDao;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupInfo;
import com.ixtavan.tianxiao.dal.signup.po.TxPurchaseTimescard;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.card.dto.StudentTimesCardDto;
import com.ixtavan.tianxiao.sal.card.dto.TimesCardStudentDto;
import com.ixtavan.tianxiao.sal.card.dto.TimescardRuleDto;
import com.ixtavan.tianxiao.sal.card.dto.TxCardSignDto;
import com.ixtavan.tianxiao.sal.card.enums.CardStatus;
import com.ixtavan.tianxiao.sal.card.service.StudentTimesCardService;
import com.ixtavan.tianxiao.sal.card.service.TxCardSignService;
import com.ixtavan.tianxiao.sal.card.service.TxTimescardRuleService;
import com.ixtavan.tianxiao.sal.signup.service.SignupService;
import com.ixtavan.tianxiao.sal.student.dto.request.TimesCardStudentSearchDto;
import com.ixtavan.tianxiao.sal.signup.service.TxPurchaseTimescardService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Times cards: bought with a card order, signed with by QR scan (alone or bound to a lesson), delayed by
 * the org's rule.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class TimesCardServicesTest {

    @Autowired
    private TxCardSignService txCardSignService;
    @Autowired
    private StudentTimesCardService studentTimesCardService;
    @Autowired
    private TxTimescardRuleService txTimescardRuleService;
    @Autowired
    private TxPurchaseTimescardService txPurchaseTimescardService;
    @Autowired
    private SignupService signupService;
    @Autowired
    private OrgAccountDao orgAccountDao;
    @Autowired
    private OrgInfoDao orgInfoDao;
    @Autowired
    private OrgStudentDao orgStudentDao;
    @Autowired
    private OrgSignupInfoDao orgSignupInfoDao;
    @Autowired
    private TxPurchaseTimescardDao txPurchaseTimescardDao;
    @Autowired
    private TxCardSignDao txCardSignDao;
    @Autowired
    private OrgCourseDao orgCourseDao;
    @Autowired
    private OrgClassLessonDao orgClassLessonDao;
    @Autowired
    private OrgStudentLessonDao orgStudentLessonDao;
    @Autowired
    private OrgLessonSignDao orgLessonSignDao;

    private static long id() {
        // Ten-digit ids from 1,000,000,000 up to 9,000,000,000, used for user ids, purchase ids,
        // names and mobiles.
        return ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
    }

    private long org() {
        OrgAccount account = new OrgAccount();
        // A random account number in the same range CallServiceImplTest uses for its ids.
        account.setNumber(ThreadLocalRandom.current().nextInt(100_000_000, 2_000_000_000));
        // 1 followed by a ten-digit id gives an eleven-digit mobile.
        account.setMobile("1" + id());
        orgAccountDao.save(account);
        OrgInfo info = new OrgInfo();
        // OrgInfo takes the account id that save filled in.
        info.setOrgId(account.getId());
        info.setShortName("卡校" + account.getId());
        orgInfoDao.save(info);
        return account.getId();
    }

    private OrgStudent student(long orgId) {
        OrgStudent student = new OrgStudent();
        student.setOrgId(orgId);
        student.setUserId(id());
        student.setName("学员" + id());
        student.setMobile("1" + id());
        student.setGender(0);
        student.setDelStatus(0);
        // save fills in the student's id, which buyCard and the card lists use.
        orgStudentDao.save(student);
        return student;
    }

    /** A card order of the student, paid: the card of lessonCount signs, valid from yesterday to endTime. */
    private TxPurchaseTimescard buyCard(long orgId, OrgStudent student, int lessonCount, Date endTime) {
        OrgSignupInfo order = new OrgSignupInfo();
        order.setOrgId(orgId);
        order.setUserId(student.getUserId());
        order.setStudentId(student.getId());
        order.setSignupPurchaseId(id());
        // The total price of 50000 shows up as the card's pay price once paid, as the first test
        // checks.
        order.setTotalPrices(50000L);
        order.setStudentPayPrice(0L);
        order.setPurchaseStatus(0);
        order.setStatus(0);
        // The order type marks this as a times-card order.
        order.setOrderType(TransferClassOrder.TIMESCARD_ORDER.getCode());
        order.setCreateTime(new Date());
        TxPurchaseTimescard card = new TxPurchaseTimescard();
        card.setLessonCount(lessonCount);
        // Starting yesterday makes the card valid at the time of the scans.
        card.setStartTime(DateUtils.addDays(new Date(), -1));
        card.setEndTime(endTime);
        // The card travels on the order, where saveTimesCardBySignupinfo reads it.
        order.setTxPurchaseTimescard(card);
        orgSignupInfoDao.save(order);
        txPurchaseTimescardService.saveTimesCardBySignupinfo(order);
        // The stored card is found by org and purchase id, and must still be in INIT before
        // payment.
        TxPurchaseTimescard saved = txPurchaseTimescardDao.getBySignupPurchase(orgId, order.getSignupPurchaseId());
        assertEquals(PurchaseTimescardStatus.INIT.getCode(), saved.getStatus().intValue());
        // an unpaid card cannot be used
        assertThrows(IllegalArgumentException.class,
                () -> txCardSignService.qrSign(orgId, 0L, saved.getId(), null, "unpaid"));
        // A cash payment completes the order and moves the card from INIT to SUCCESS.
        signupService.signupSuccess(orgId, order.getSignupPurchaseId(), PayType.CASH.getCode(), null);
        // Re-read so the returned card carries the paid status and price.
        return txPurchaseTimescardDao.getById(saved.getId());
    }

    @Test
    void aCardIsBoughtAndUsedUp() {
        long orgId = org();
        OrgStudent student = student(orgId);
        // A card of two signs, valid for 30 days.
        TxPurchaseTimescard card = buyCard(orgId, student, 2, DateUtils.addDays(new Date(), 30));
        assertEquals(PurchaseTimescardStatus.SUCCESS.getCode(), card.getStatus().intValue());
        assertEquals(50000L, card.getPayPrice().longValue());

        txCardSignService.qrSign(orgId, 0L, card.getId(), null, "first");
        // After the first scan the card shows one sign.
        assertEquals(1, txCardSignService.getCardInfo(orgId, card.getId()).getSignInTimes().intValue());
        txCardSignService.qrSign(orgId, 0L, card.getId(), null, null);
        // A third scan on a two-sign card is refused.
        assertThrows(IllegalArgumentException.class, () -> txCardSignService.qrSign(orgId, 0L, card.getId(), null, null));
        assertEquals(2, (int) txCardSignDao.getSignTimes(card.getId()));
        // Both the sign table and the card's own counter reach 2.
        assertEquals(2, txPurchaseTimescardDao.getById(card.getId()).getSignInCount().intValue());

        List<StudentTimesCardDto> cards = studentTimesCardService.getCardListByStudentId(orgId, student.getId());
        assertEquals(1, cards.size());
        assertEquals(2, cards.get(0).getKexiaoCount());
        // A card whose signs are used up has status END.
        assertEquals(CardStatus.END.getCode(), cards.get(0).getStatus());

        TimesCardStudentSearchDto search = new TimesCardStudentSearchDto();
        search.setName(student.getName());
        List<TimesCardStudentDto> holders = studentTimesCardService.getTimesCardStudentList(orgId, search,
                new PageDto());
        assertEquals(1, holders.size());
        assertEquals(2, holders.get(0).getSignCount());
        assertEquals(CardStatus.END.getCode(), holders.get(0).getStatus());
        // The QR code points at the card info page with this card's id.
        assertTrue(studentTimesCardService.getTimesCardQrCode(orgId, card.getId()).getUrl()
                .endsWith("/qrSignIn/cardInfo.do?cardId=" + card.getId()));
    }

    @Test
    void aScanBindsTheStudentToTheLessonOnce() {
        long orgId = org();
        OrgStudent student = student(orgId);
        TxPurchaseTimescard card = buyCard(orgId, student, -1, null);
        OrgCourse course = new OrgCourse();
        course.setName("舞蹈");
        course.setCourseType(1);
        orgCourseDao.save(course);
        OrgClassLesson lesson = new OrgClassLesson();
        lesson.setOrgId(orgId);
        lesson.setCourseId(course.getId());
        lesson.setNumber(3);
        lesson.setStartTime(new Date());
        lesson.setEndTime(DateUtils.addMinutes(new Date(), 90));
        lesson.setDelStatus(0);
        orgClassLessonDao.save(lesson);

        // Signing with a lesson id enrols the student in that lesson and marks the student signed
        // there.
        txCardSignService.qrSign(orgId, 0L, card.getId(), lesson.getId(), "bound");
        OrgStudentLesson studentLesson = orgStudentLessonDao.getByLessonIdsStudentIds(
                Lists.newArrayList(lesson.getId()), Lists.newArrayList(student.getUserId())).get(0);
        assertEquals(LessonType.NORMAL.getCode(), studentLesson.getLessonType().intValue());
        // The duration is the lesson's 90 minutes from start to end.
        assertEquals(90, studentLesson.getLessonDuration().intValue());
        OrgLessonSign sign = orgLessonSignDao.getByOrgIdCourseIdLessonIdsStudentIds(orgId, course.getId(),
                Lists.newArrayList(lesson.getId()), Lists.newArrayList(student.getUserId())).get(0);
        assertEquals(SignStatus.SIGNED.getCode(), sign.getStatus().intValue());
        List<TxCardSignDto> signs = txCardSignService.list(orgId, null, null, null, null, null, null, false,
                new PageDto());
        assertEquals(1, signs.size());
        // The lesson name is the course name, then 第, the lesson number and 节.
        assertEquals("舞蹈-第3节", signs.get(0).getLessonName());

        // a second scan for the same lesson is refused and leaves no sign behind
        assertThrows(BussinessException.class,
                () -> txCardSignService.qrSign(orgId, 0L, card.getId(), lesson.getId(), "again"));
        // Still one sign after the refused second scan.
        assertEquals(1, (int) txCardSignDao.getSignTimes(card.getId()));
    }

    @Test
    void delaysFollowTheOrgsRule() {
        long orgId = org();
        OrgStudent student = student(orgId);
        // The end is cut to the start of the day ten days ahead, so delays are whole days from it.
        Date end = DateUtils.truncate(DateUtils.addDays(new Date(), 10), java.util.Calendar.DATE);
        TxPurchaseTimescard card = buyCard(orgId, student, 10, end);

        // default rule: at least 7 days each time
        assertThrows(IllegalArgumentException.class,
                () -> studentTimesCardService.delay(orgId, card.getId(), DateUtils.addDays(end, 3)));
        // An 8-day delay is accepted and recorded as one delay of 8 deferred days.
        studentTimesCardService.delay(orgId, card.getId(), DateUtils.addDays(end, 8));
        TxPurchaseTimescard delayed = txPurchaseTimescardDao.getById(card.getId());
        assertEquals(1, delayed.getDelayCount().intValue());
        assertEquals(8, delayed.getDeferDays().intValue());

        TimescardRuleDto rule = new TimescardRuleDto();
        // Only one delay is allowed now, and it has already been used.
        rule.setMaxDeferTimes(1);
        rule.setMinDeferDaysEachtime(1);
        txTimescardRuleService.updateOrSave(orgId, rule);
        assertEquals(1, txTimescardRuleService.getRuleByOrgId(orgId).getMaxDeferTimes().intValue());
        // A second delay is refused even though 20 days is far above the new minimum of 1.
        assertThrows(IllegalArgumentException.class,
                () -> studentTimesCardService.delay(orgId, card.getId(), DateUtils.addDays(end, 20)));
        // The refused delay leaves the count at 1.
        assertEquals(1, txPurchaseTimescardDao.getById(card.getId()).getDelayCount().intValue());
        // a rule whose total days cannot hold its times and days is refused
        TimescardRuleDto bad = new TimescardRuleDto();
        // Only the total is set here; the other fields are left unset.
        bad.setMaxTotalDeferDays(5);
        assertThrows(IllegalArgumentException.class, () -> txTimescardRuleService.updateOrSave(orgId, bad));
    }
}
