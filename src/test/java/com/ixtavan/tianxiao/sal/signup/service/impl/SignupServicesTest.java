/*
 * Integration tests, on the full Spring Boot context, for the signup flow: creating an order,
 * paying it, paying part from the student's balance, cancelling, filling a POS payment with
 * courses, spreading refunds over earlier orders and moving a student to another class. Helpers
 * build the smallest fixture the services accept: org() saves an account and its info row,
 * student() a student with a random user id, and course() a course. courseInfo() and request()
 * then assemble the DTO that signUp takes. Prices go into requests as yuan doubles and are stored
 * in hundredths, so 150.0 is kept as 15000. Later steps need the earlier ones: an order is
 * created, and usually paid through signupSuccess, before refunds or transfers are checked.
 */
package com.ixtavan.tianxiao.sal.signup.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.constant.StudentFiannceOpType;
import com.ixtavan.tianxiao.constant.TransferClassStatus;
import com.ixtavan.tianxiao.constants.signup.PayResult;
import com.ixtavan.tianxiao.constants.signup.PayType;
import com.ixtavan.tianxiao.constants.signup.SplitCourseResult;
import com.ixtavan.tianxiao.dal.finance.dao.TxStudentFinanceAccountDao;
import com.ixtavan.tianxiao.dal.finance.dao.TxTransferClassRecordDao;
import com.ixtavan.tianxiao.dal.finance.po.TxStudentFinanceAccount;
import com.ixtavan.tianxiao.dal.finance.po.TxTransferClassRecord;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentLessonDao;
import com.ixtavan.tianxiao.dal.org.po.OrgClassLesson;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentLesson;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgSinupPurchaseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.org.po.OrgSinupPurchase;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.signup.constant.SignupCourseStatus;
import com.ixtavan.tianxiao.dal.signup.constant.SignupStatus;
import com.ixtavan.tianxiao.dal.signup.constant.SignupType;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupCourseDao;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourse;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupInfo;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupRefund;
import com.ixtavan.tianxiao.enums.SignupErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.signup.constants.SignupRefundType;
import com.ixtavan.tianxiao.sal.signup.dto.SignupCourseInfoDto;
import com.ixtavan.tianxiao.sal.signup.dto.request.FillCourseInfoRequestDto;
import com.ixtavan.tianxiao.sal.signup.dto.request.TransferClassRequest;
import com.ixtavan.tianxiao.sal.signup.dto.request.TransferLessonInfoDto;
import com.ixtavan.tianxiao.sal.signup.dto.response.OrgSingupInfoDto;
import com.ixtavan.tianxiao.sal.signup.dto.response.TransferClassListDto;
import com.ixtavan.tianxiao.sal.signup.dto.response.TransferRefundListDto;
import com.ixtavan.tianxiao.sal.signup.service.OrgSignupRefundService;
import com.ixtavan.tianxiao.sal.signup.service.SignupService;
import com.ixtavan.tianxiao.sal.signup.service.TransferClassInfoService;
import com.ixtavan.tianxiao.sal.signup.service.TransferClassOptionService;
import com.ixtavan.tianxiao.sal.signup.service.TxStudentFinanceAccountService;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Signup orders (before and after payment), the student's balance on them, cancel, refunds and class
 * transfer.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SignupServicesTest {

    @Autowired
    private SignupService signupService;
    @Autowired
    private TxStudentFinanceAccountService financeAccountService;
    @Autowired
    private OrgSignupRefundService refundService;
    @Autowired
    private TransferClassInfoService transferClassInfoService;
    @Autowired
    private OrgAccountDao orgAccountDao;
    @Autowired
    private OrgInfoDao orgInfoDao;
    @Autowired
    private OrgStudentDao orgStudentDao;
    @Autowired
    private OrgCourseDao orgCourseDao;
    @Autowired
    private OrgSignupCourseDao orgSignupCourseDao;
    @Autowired
    private OrgStudentCourseDao orgStudentCourseDao;
    @Autowired
    private OrgSinupPurchaseDao orgSinupPurchaseDao;
    @Autowired
    private TxStudentFinanceAccountDao financeAccountDao;
    @Autowired
    private TxTransferClassRecordDao transferClassRecordDao;
    @Autowired
    private TransferClassOptionService transferClassOptionService;
    @Autowired
    private OrgClassLessonDao orgClassLessonDao;
    @Autowired
    private OrgStudentLessonDao orgStudentLessonDao;

    /**
     * Ten-digit random id in [1000000000, 9000000000). It serves as user id, mobile suffix and
     * purchase id alike, with no uniqueness check.
     */
    private static long id() {
        return ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
    }

    /**
     * Saves an account with a random number in [100000000, 2000000000), which fits an int, and an
     * 11-character mobile made of "1" and a ten-digit id. It then saves the info row keyed by the
     * account's generated id. The contacts value set here is what the transfer test later expects
     * as the operator of a transfer record.
     */
    private OrgAccount org() {
        OrgAccount account = new OrgAccount();
        account.setNumber(ThreadLocalRandom.current().nextInt(100_000_000, 2_000_000_000));
        account.setMobile("1" + id());
        orgAccountDao.save(account);
        OrgInfo info = new OrgInfo();
        info.setOrgId(account.getId());
        info.setShortName("报名校" + account.getId());
        info.setContacts("校长");
        orgInfoDao.save(info);
        return account;
    }

    /**
     * The DAO assigns the student's own id while the user id is random. Requests carry the student
     * id, but orders, class membership and transfer counts are checked by the user id.
     */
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
     * Returns the generated id, which the tests use both as a course id and as a class id.
     */
    private Long course(String name) {
        OrgCourse course = new OrgCourse();
        course.setName(name);
        course.setCourseType(1);
        orgCourseDao.save(course);
        return course.getId();
    }

    /**
     * Sets the course id and the class id to the same value. discount is a percentage and
     * preferential a flat amount off the line: 100 at 80 for 2, less 10, gives 100 × 2 × 0.8 − 10
     * = 150.
     */
    private SignupCourseInfoDto courseInfo(Long classId, double originPrice, int discount, int count,
            double preferential) {
        SignupCourseInfoDto info = new SignupCourseInfoDto();
        info.setOrgCourseId(classId);
        info.setClassId(classId);
        info.setOriginPrice(originPrice);
        info.setDiscount(discount);
        info.setCount(count);
        info.setPreferential(preferential);
        return info;
    }

    /**
     * Generic, so it fills either a plain signup request or a TransferClassRequest and returns the
     * same object. The signup type defaults to FRONTED, and the POS test overrides it afterwards.
     */
    private <T extends FillCourseInfoRequestDto> T request(T request, long orgId, OrgStudent student,
            SignupCourseInfoDto... courses) {
        request.setOrgId(orgId);
        request.setStudentId(student.getId());
        request.setStudentName(student.getName());
        request.setStudentMobile(student.getMobile());
        request.setSignupType(SignupType.FRONTED.getCode());
        request.setCourseInfos(Lists.newArrayList(courses));
        return request;
    }

    @Test
    void aSignupIsPaidAndTheStudentJoinsTheClass() {
        long orgId = org().getId();
        OrgStudent student = student(orgId);
        Long classId = course("钢琴一班");
        // 100 at 80% for 2, less 10 off: 150
        OrgSingupInfoDto order = signupService.signUp(request(new FillCourseInfoRequestDto(), orgId, student,
                courseInfo(classId, 100, 80, 2, 10)));
        // The order total comes back in yuan, 150.0, while the stored signup course below holds
        // 15000.
        assertEquals(150.0, order.getTotalPrice(), 0.001);
        assertEquals(student.getUserId(), order.getUserId());
        assertEquals(SignupStatus.NOT_PAY.getCode(), order.getStatus().intValue());
        assertEquals("钢琴一班", order.getCourseInfos().get(0).getOrgCourseName());
        Long purchaseId = order.getSignupPurchaseId();
        OrgSignupCourse signupCourse = orgSignupCourseDao.loadByPurchaseId(purchaseId).get(0);
        assertEquals(15000L, signupCourse.getPayPrice().longValue());
        assertEquals(SignupCourseStatus.NOT_PAY.getCode(), signupCourse.getStatus().intValue());

        // Cash payment with no refund type: the purchase and the split both succeed, the order
        // finishes, the signup course turns to paid and the student gets a course record in the
        // class.
        signupService.signupSuccess(orgId, purchaseId, PayType.CASH.getCode(), null);
        OrgSignupInfo paid = signupService.getByPurchaseId(orgId, purchaseId);
        assertEquals(PayResult.SUCCESS.getCode(), paid.getPurchaseStatus().intValue());
        assertEquals(SplitCourseResult.SUCCESS.getCode(), paid.getSplitResult().intValue());
        assertEquals(SignupStatus.FINISHED.getCode(), signupService.detailByPurchaseId(orgId, purchaseId).getStatus()
                .intValue());
        assertEquals(SignupCourseStatus.HAS_PAY.getCode(),
                orgSignupCourseDao.loadByPurchaseId(purchaseId).get(0).getStatus().intValue());
        assertNotNull(orgStudentCourseDao.getStudentCourse(orgId, classId, student.getUserId()));
        // a paid order can be neither cancelled nor paid by balance
        assertThrows(BussinessException.class, () -> signupService.cancelSignupInfo(purchaseId, orgId));
        assertThrows(BussinessException.class, () -> signupService.changeSignupStudentPrice(orgId, purchaseId,
                StudentFiannceOpType.SIGNUP_PAY.getCode(), 100L));
    }

    @Test
    void theBalancePaysPartOfAnOrder() {
        long orgId = org().getId();
        OrgStudent student = student(orgId);
        Long purchaseId = signupService.signUp(request(new FillCourseInfoRequestDto(), orgId, student,
                courseInfo(course("书法"), 200, 100, 1, 0))).getSignupPurchaseId();
        // Recharges 12000 into the balance. The next call asks for 12001, one more than is there,
        // and is refused.
        financeAccountService.changeStudentFiannceAccount(orgId, 0, student.getId(), StudentFiannceOpType.RECHARGE,
                12000L, "充值");
        assertThrows(BussinessException.class, () -> financeAccountService.changeStudentFiannceAccount(orgId, 0,
                student.getId(), purchaseId, StudentFiannceOpType.SIGNUP_PAY, 12001L, "书法", ""));

        // changeSignupStudentPrice records that 5000 of the order is paid from balance, and the
        // account call that follows moves the money. The 12000 becomes 7000 available plus 5000
        // frozen.
        OrgSignupInfo order = signupService.changeSignupStudentPrice(orgId, purchaseId,
                StudentFiannceOpType.SIGNUP_PAY.getCode(), 5000L);
        financeAccountService.changeStudentFiannceAccount(orgId, 0, student.getId(), purchaseId,
                StudentFiannceOpType.SIGNUP_PAY, 5000L, "书法", "");
        assertEquals(15000L, order.getTotalPrices().longValue());
        assertEquals(5000L, order.getStudentPayPrice().longValue());
        OrgSignupCourse course = orgSignupCourseDao.loadByPurchaseId(purchaseId).get(0);
        assertEquals(15000L, course.getPayPrice().longValue());
        assertEquals(5000L, course.getStudentPayPrice().longValue());
        TxStudentFinanceAccount account = financeAccountDao.getFinanceAccount(orgId, student.getId());
        assertEquals(7000L, account.getBalance().longValue());
        assertEquals(5000L, account.getFreezeMoney().longValue());
        // more than the order holds cannot go back
        assertThrows(BussinessException.class, () -> signupService.changeSignupStudentPrice(orgId, purchaseId,
                StudentFiannceOpType.PAY_CANCEL.getCode(), 6000L));

        // On payment the frozen 5000 is used up rather than given back, so the balance stays 7000
        // and nothing is frozen.
        signupService.signupSuccess(orgId, purchaseId, PayType.CASH.getCode(), null);
        account = financeAccountDao.getFinanceAccount(orgId, student.getId());
        assertEquals(7000L, account.getBalance().longValue());
        assertEquals(0L, account.getFreezeMoney().longValue());
    }

    @Test
    void anUnpaidOrderIsCancelled() {
        long orgId = org().getId();
        OrgStudent student = student(orgId);
        Long purchaseId = signupService.signUp(request(new FillCourseInfoRequestDto(), orgId, student,
                courseInfo(course("围棋"), 80, 100, 1, 0))).getSignupPurchaseId();
        // Cancelling sets both the order and its signup course to the cancel status.
        signupService.cancelSignupInfo(purchaseId, orgId);
        OrgSingupInfoDto cancelled = signupService.detailByPurchaseId(orgId, purchaseId);
        assertEquals(SignupStatus.CANCEL.getCode(), cancelled.getStatus().intValue());
        assertEquals(SignupCourseStatus.CANCEL.getCode(),
                orgSignupCourseDao.loadByPurchaseId(purchaseId).get(0).getStatus().intValue());
        // A cancelled order cannot be paid afterwards.
        assertThrows(BussinessException.class,
                () -> signupService.signupSuccess(orgId, purchaseId, PayType.CASH.getCode(), null));
        // Cancelling with a different random org id is refused; the order answers only to its own
        // org.
        assertThrows(BussinessException.class, () -> signupService.cancelSignupInfo(purchaseId, id()));
    }

    @Test
    void aPosPaymentIsFilledWithItsCourses() {
        OrgAccount org = org();
        long orgId = org.getId();
        OrgStudent student = student(orgId);
        // The payment row is written straight through the DAO with 300.0 paid by WeChat POS, its
        // pay type stored as a string, and status 0.
        OrgSinupPurchase purchase = new OrgSinupPurchase();
        purchase.setPurchaseId(id());
        purchase.setOrgId(orgId);
        purchase.setOrgNumber(org.getNumber().longValue());
        purchase.setTotalPrices(300.0);
        purchase.setPayType(String.valueOf(PayType.WX_POS.getCode()));
        purchase.setStatus(0);
        orgSinupPurchaseDao.save(purchase);
        // While the status is 0, the purchase does not count as succeeded.
        assertFalse(signupService.isPurchaseSucce(purchase.getPurchaseId(), orgId, 0));

        purchase.setStatus(PayResult.SUCCESS.getCode());
        // Only the status column is updated to success; the rest of the row stays as saved.
        orgSinupPurchaseDao.update(purchase, "status");
        FillCourseInfoRequestDto request = request(new FillCourseInfoRequestDto(), orgId, student,
                courseInfo(course("美术"), 100, 100, 2, 0));
        // The POS card type plus the existing purchase id attach the courses to that payment
        // instead of opening a new order.
        request.setSignupType(SignupType.POS_CARD.getCode());
        request.setSignupPurchaseId(purchase.getPurchaseId());
        // 200 of the 300 paid: the order waits for more courses
        signupService.signUp(request);
        // The first batch covers 200 of the 300 paid, so the split stays uncommitted.
        assertEquals(SplitCourseResult.NOT_COMMIT.getCode(),
                signupService.getByPurchaseId(orgId, purchase.getPurchaseId()).getSplitResult().intValue());

        // Reusing the request with one course of 100 brings the courses to 300. The order then
        // finishes with both lines and keeps the POS pay type of the payment.
        request.setCourseInfos(Lists.newArrayList(courseInfo(course("雕塑"), 100, 100, 1, 0)));
        OrgSingupInfoDto done = signupService.signUp(request);
        assertEquals(2, done.getCourseInfos().size());
        assertEquals(SignupStatus.FINISHED.getCode(), done.getStatus().intValue());
        assertEquals(PayType.WX_POS.getCode(),
                signupService.getByPurchaseId(orgId, purchase.getPurchaseId()).getPayType().intValue());
        // a completed order takes no more courses
        assertThrows(BussinessException.class, () -> signupService.signUp(request));
    }

    @Test
    void aRefundIsSpreadOverTheOrders() {
        long orgId = id();
        long userId = id();
        long courseId = id();
        // These signup courses are built in memory only. first can return its 6000 paid plus 4000
        // paid by the student, 10000 in all, and second its 8000.
        OrgSignupCourse first = new OrgSignupCourse();
        first.setSignupPurchaseId(id());
        first.setPayPrice(6000L);
        first.setStudentPayPrice(4000L);
        first.setTransferPurchaseMoney(0L);
        OrgSignupCourse second = new OrgSignupCourse();
        second.setSignupPurchaseId(id());
        second.setPayPrice(8000L);
        // With 0 in the purchase-id position the 15000 is spread in list order: first takes its
        // full 10000 and second the remaining 5000.
        List<OrgSignupRefund> refunds = refundService.saveRefund(Lists.newArrayList(first, second), orgId, 0L,
                courseId, userId, 15000L, SignupRefundType.BY_ORG_CASH.getCode(), 0);
        assertEquals(2, refunds.size());
        assertEquals(10000L, refunds.get(0).getRefundPrice().longValue());
        assertEquals(5000L, refunds.get(1).getRefundPrice().longValue());

        // the first order has nothing left, so the next refund goes to the second
        refunds = refundService.saveRefund(Lists.newArrayList(first, second), orgId, 0L, courseId, userId, 3000L,
                SignupRefundType.BY_ORG_CASH.getCode(), 0);
        // first is used up, so the 3000 lands on second alone, bringing it to 5000 + 3000 = 8000.
        assertEquals(1, refunds.size());
        assertEquals(second.getSignupPurchaseId(), refunds.get(0).getSignupPurchaseId());
        // Refund totals are keyed by purchase id and course id joined with an underscore.
        Map<String, Long> refunded = refundService.mapSignupRefund(orgId, 0L, userId, courseId);
        assertEquals(10000L, refunded.get(first.getSignupPurchaseId() + "_" + courseId).longValue());
        assertEquals(8000L, refunded.get(second.getSignupPurchaseId() + "_" + courseId).longValue());
        // only the named order's signup course takes a refund of that order
        refunds = refundService.saveRefund(Lists.newArrayList(first, second), orgId, first.getSignupPurchaseId(),
                courseId, userId, 100L, SignupRefundType.BY_OLD_PURCHASE_CASH.getCode(), 0);
        // Naming first's purchase directs the 100 to first, even though first's earlier share was
        // already refunded in full.
        assertEquals(first.getSignupPurchaseId(), refunds.get(0).getSignupPurchaseId());
    }

    @Test
    void aStudentTransfersToAnotherClass() {
        long orgId = org().getId();
        OrgStudent student = student(orgId);
        Long oldClass = course("旧班");
        Long newClass = course("新班");
        // The old class is paid in cash: 10 lessons at 30, so 300.
        Long outPurchase = signupService.signUp(request(new FillCourseInfoRequestDto(), orgId, student,
                courseInfo(oldClass, 30, 100, 10, 0))).getSignupPurchaseId();
        signupService.signupSuccess(orgId, outPurchase, PayType.CASH.getCode(), null);

        // The new class costs 3 × 10 = 30, which the 30 of transfer money covers, so the new
        // order's total is 0. Another 150 is to be refunded, and the student quits the old class.
        TransferClassRequest request = request(new TransferClassRequest(), orgId, student,
                courseInfo(newClass, 10, 100, 3, 0));
        request.setClassId(oldClass);
        request.setNeedQuitClass(1);
        request.setCascadeId(0);
        request.setTotalPrice(0.0);
        request.setTransferClassMoney(30.0);
        request.setTransferRefundMoney(150.0);
        // init runs before validate, and both run before signUp takes the request.
        request.init();
        request.validate();
        OrgSingupInfoDto in = signupService.signUp(request);
        assertEquals(0.0, in.getTotalPrice(), 0.001);
        // Two lessons of the old order, worth 100 and 80 and counting one lesson each, are handed
        // over with the new order.
        TransferLessonInfoDto lesson1 = new TransferLessonInfoDto();
        lesson1.setSignupPurchaseId(outPurchase);
        lesson1.setLessonId(id());
        lesson1.setLessonCount(1);
        lesson1.setLessonMoney(100);
        TransferLessonInfoDto lesson2 = new TransferLessonInfoDto();
        lesson2.setSignupPurchaseId(outPurchase);
        lesson2.setLessonId(id());
        lesson2.setLessonCount(1);
        lesson2.setLessonMoney(80);
        transferClassInfoService.saveTransferInfo(request, in, Lists.newArrayList(lesson1, lesson2));

        // 150 of refund over lessons of 100 and 80
        List<TransferRefundListDto> refunds = transferClassInfoService.listTransferRefund(in.getSignupPurchaseId());
        // The 150 refund is taken in lesson order: 100 from the first lesson (10000) and the
        // remaining 50 from the second (5000).
        assertEquals(10000, refunds.get(0).getRefundMoney().intValue());
        assertEquals(5000, refunds.get(1).getRefundMoney().intValue());
        // One transfer record sums both lessons to 2, names the new class and takes the org's
        // contacts as operator.
        List<TransferClassListDto> transfers = transferClassInfoService.listTransferInfo(orgId, outPurchase, oldClass);
        assertEquals(1, transfers.size());
        assertEquals(2L, transfers.get(0).getLessonCount().longValue());
        assertEquals("新班", transfers.get(0).getTransferInClassName());
        assertEquals("校长", transfers.get(0).getOperator());
        // Before the new order is paid no transferred lessons are counted; after payment below the
        // count is 2.
        assertEquals(0, transferClassInfoService.transferLessonCount(student.getUserId(), oldClass).intValue());

        // Paid with TX_NO_PAY and the org-cash refund type. Every transfer record of the new order
        // then carries that refund type along with success status.
        signupService.signupSuccess(orgId, in.getSignupPurchaseId(), PayType.TX_NO_PAY.getCode(),
                SignupRefundType.BY_ORG_CASH.getCode());
        assertEquals(2, transferClassInfoService.transferLessonCount(student.getUserId(), oldClass).intValue());
        List<TxTransferClassRecord> records = transferClassRecordDao.listByInPurchaseId(in.getSignupPurchaseId());
        assertTrue(records.stream().allMatch(r -> r.getStatus() == TransferClassStatus.SUCCESS.getCode()
                && r.getRefundType().equals(SignupRefundType.BY_ORG_CASH.getCode())));
        // the student left the old class order and joined the new class
        assertEquals(SignupCourseStatus.QUIT_CLASS.getCode(),
                orgSignupCourseDao.loadByPurchaseId(outPurchase).get(0).getStatus().intValue());
        assertNotNull(orgStudentCourseDao.getStudentCourse(orgId, newClass, student.getUserId()));
        assertEquals(SignupRefundType.BY_ORG_CASH.getCode().intValue(),
                signupService.detailByPurchaseId(orgId, in.getSignupPurchaseId()).getTransferRefundType());
    }

    /**
     * Builds a request with one lesson and only the org, student and class set, which is all
     * checkTransferParam is given here.
     */
    private TransferClassRequest transferOf(long orgId, OrgStudent student, Long classId, Long purchaseId,
            Long lessonId, int lessonCount, double lessonMoney) {
        TransferLessonInfoDto lesson = new TransferLessonInfoDto();
        lesson.setSignupPurchaseId(purchaseId);
        lesson.setLessonId(lessonId);
        lesson.setLessonCount(lessonCount);
        lesson.setLessonMoney(lessonMoney);
        TransferClassRequest request = new TransferClassRequest();
        request.setOrgId(orgId);
        request.setStudentId(student.getId());
        request.setClassId(classId);
        request.setTransferLessons(Lists.newArrayList(lesson));
        return request;
    }

    /**
     * Saves an hour-long class lesson and a student lesson tying the student's user id to it, so
     * the lesson counts among the student's own.
     */
    private OrgClassLesson lessonOf(long orgId, OrgStudent student, Long classId, Date start) {
        OrgClassLesson lesson = new OrgClassLesson();
        lesson.setOrgId(orgId);
        lesson.setCourseId(classId);
        lesson.setNumber(1);
        lesson.setStartTime(start);
        lesson.setEndTime(new Date(start.getTime() + 3600_000L));
        lesson.setDelStatus(0);
        orgClassLessonDao.save(lesson);
        OrgStudentLesson studentLesson = new OrgStudentLesson();
        studentLesson.setOrgId(orgId);
        studentLesson.setUserId(student.getUserId());
        studentLesson.setCourseId(classId);
        studentLesson.setLessonId(lesson.getId());
        studentLesson.setLessonType(1);
        studentLesson.setDelStatus(0);
        orgStudentLessonDao.save(studentLesson);
        return lesson;
    }

    @Test
    void aTransferMovesOnlyWhatIsLeft() {
        long orgId = org().getId();
        OrgStudent student = student(orgId);
        Long classId = course("转出班");
        // 2 lessons bought for 200
        Long purchaseId = signupService.signUp(request(new FillCourseInfoRequestDto(), orgId, student,
                courseInfo(classId, 100, 100, 2, 0))).getSignupPurchaseId();
        // The class is paid for: 2 lessons at 100, so 200.
        signupService.signupSuccess(orgId, purchaseId, PayType.CASH.getCode(), null);
        Long future = lessonOf(orgId, student, classId, new Date(System.currentTimeMillis() + 86400_000L)).getId();
        Long past = lessonOf(orgId, student, classId, new Date(System.currentTimeMillis() - 86400_000L)).getId();

        // One future lesson worth 50 stays within both the 2 lessons and the 200 paid, so the
        // check passes.
        assertTrue(transferClassOptionService.checkTransferParam(
                transferOf(orgId, student, classId, purchaseId, future, 1, 50)));
        // 3 lessons exceed the 2 bought.
        assertTransferRefused(SignupErrorCode.TRANSFER_LEFT_LESSON_NOT_ENOUGH,
                transferOf(orgId, student, classId, purchaseId, future, 3, 50));
        // 300 exceeds the 200 paid.
        assertTransferRefused(SignupErrorCode.TRANSFER_LEFT_AMOUNT_NOT_ENOUGH,
                transferOf(orgId, student, classId, purchaseId, future, 1, 300));
        // a lesson already begun counts as consumed
        assertTransferRefused(SignupErrorCode.TRANSFER_LESSON_KEXIAO,
                transferOf(orgId, student, classId, purchaseId, past, 1, 50));
    }

    /**
     * Checks the exact error code as well as the exception type, so a refusal for any other reason
     * fails the test.
     */
    private void assertTransferRefused(SignupErrorCode code, TransferClassRequest request) {
        BussinessException e = assertThrows(BussinessException.class,
                () -> transferClassOptionService.checkTransferParam(request));
        assertEquals(code, e.getErrorCode());
    }
}
