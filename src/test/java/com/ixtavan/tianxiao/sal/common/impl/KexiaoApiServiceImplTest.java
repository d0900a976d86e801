/*
 * Checks the kexiao figures: bought, consumed, left, free and refunded lessons, and the money
 * left, for a student's class orders. It also checks the class-to-course and rule lookups those
 * figures depend on. Helpers save courses, orders (OrgSignupCourse), order lessons, enrollments
 * and student lessons through the DAOs. Each test then reads the figures from KexiaoApiService,
 * StudentCourseApi or StudentKexiaoStatisticsApiService. Amounts are in hundredths: 1000 is shown
 * as 10.00.
 */
package com.ixtavan.tianxiao.sal.common.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.constant.LessonStatus;
import com.ixtavan.tianxiao.constant.SignStatus;
import com.ixtavan.tianxiao.dal.constant.ChargeUnit;
import com.ixtavan.tianxiao.dal.enums.CourseTypeEnum;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseConsumeRuleDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentLessonDao;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgCourseConsumeRule;
import com.ixtavan.tianxiao.dal.org.po.OrgLessonSign;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentLesson;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupCourseDao;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupCourseLessonDao;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupRefundDao;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourse;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourseLesson;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupRefund;
import com.ixtavan.tianxiao.sal.common.api.CourseApiService;
import com.ixtavan.tianxiao.sal.common.api.KexiaoApiService;
import com.ixtavan.tianxiao.sal.common.api.StudentCourseApi;
import com.ixtavan.tianxiao.sal.common.api.StudentKexiaoStatisticsApiService;
import com.ixtavan.tianxiao.sal.common.dto.KexiaoStatisticsSuper;
import com.ixtavan.tianxiao.sal.common.dto.StudentCourseBase;
import com.ixtavan.tianxiao.sal.common.dto.kexiao.KexiaoSignupCourseStat;
import com.ixtavan.tianxiao.sal.common.dto.kexiao.KexiaoStatistics;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Kexiao (lesson consumption) figures of orders, classes and students, and the class/course lookups they use.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class KexiaoApiServiceImplTest {

    @Autowired
    private KexiaoApiService kexiaoApiService;
    @Autowired
    private CourseApiService courseApiService;
    @Autowired
    private StudentCourseApi studentCourseApi;
    @Autowired
    private StudentKexiaoStatisticsApiService statisticsApiService;
    @Autowired
    private OrgCourseDao courseDao;
    @Autowired
    private OrgSignupCourseDao signupCourseDao;
    @Autowired
    private OrgSignupCourseLessonDao signupLessonDao;
    @Autowired
    private OrgSignupRefundDao refundDao;
    @Autowired
    private OrgStudentCourseDao studentCourseDao;
    @Autowired
    private OrgStudentLessonDao studentLessonDao;
    @Autowired
    private OrgCourseConsumeRuleDao ruleDao;

    /**
     * Random 10-digit long in [1,000,000,000, 9,000,000,000) for org, user, lesson and purchase
     * ids.
     */
    private static long id() {
        return ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
    }

    /**
     * A null parentId is saved as 0. The id is read back from the course after save.
     */
    private OrgCourse course(int courseType, int chargeUnit, Long parentId) {
        OrgCourse course = new OrgCourse();
        course.setName("c" + id());
        course.setCourseType(courseType);
        course.setChargeUnit(chargeUnit);
        course.setParentId(parentId == null ? 0L : parentId);
        courseDao.save(course);
        return course;
    }

    /**
     * The class id is used both as classId and as orgCourseId. Status 2, not deleted. The random
     * purchase id is what a refund row later matches on.
     */
    private OrgSignupCourse order(long orgId, long userId, long classId, int lessonCount, int unit, long paid) {
        OrgSignupCourse order = new OrgSignupCourse();
        order.setOrgId(orgId);
        order.setUserId(userId);
        order.setClassId(classId);
        order.setOrgCourseId(classId);
        order.setSignupPurchaseId(id());
        order.setLessonCount(lessonCount);
        order.setChargeUnit(unit);
        order.setPayPrice(paid);
        order.setStatus(2);
        order.setIsDel(0);
        order.setCreateTime(new Date());
        signupCourseDao.save(order);
        return order;
    }

    /**
     * Each order lesson counts as one lesson. The type and kexiao status decide how it is counted,
     * and the charge unit is copied from the order.
     */
    private OrgSignupCourseLesson lesson(OrgSignupCourse order, int type, int kexiao, int minutes, long amount) {
        OrgSignupCourseLesson lesson = new OrgSignupCourseLesson();
        lesson.setOrgId(order.getOrgId());
        lesson.setSignupCourseId(order.getId());
        lesson.setUserId(order.getUserId());
        lesson.setClassId(order.getClassId());
        lesson.setCourseId(order.getClassId());
        lesson.setLessonId(id());
        lesson.setLessonType(type);
        lesson.setChargeUnit(order.getChargeUnit());
        lesson.setKexiaoStatus(kexiao);
        lesson.setLessonDuration(minutes);
        lesson.setAmount(amount);
        lesson.setLessonCount(1);
        lesson.setCreateTime(new Date());
        signupLessonDao.save(lesson);
        return lesson;
    }

    /**
     * Active enrollment of the student in the class, with status 0 and delStatus 0.
     */
    private void enroll(long orgId, long userId, long classId) {
        OrgStudentCourse studentCourse = new OrgStudentCourse();
        studentCourse.setOrgId(orgId);
        studentCourse.setUserId(userId);
        studentCourse.setCourseId(classId);
        studentCourse.setRealCourseId(classId);
        studentCourse.setStatus(0);
        studentCourse.setDelStatus(0);
        studentCourse.setCreateTime(new Date());
        studentCourseDao.save(studentCourse);
    }

    @Test
    void classFiguresCountBoughtConsumedFreeAndRefundedLessons() {
        long orgId = id();
        long userId = id();
        long classId = course(CourseTypeEnum.COURSE_TYPE_CLASS.getCode(), ChargeUnit.BY_TIMES.getCode(), null).getId();
        enroll(orgId, userId, classId);
        // The order buys 10 lessons for 1000, so each lesson is worth 100.
        OrgSignupCourse order = order(orgId, userId, classId, 10, ChargeUnit.BY_TIMES.getCode(), 1000);
        for (int i = 0; i < 3; i++) {
            // Three normal lessons with kexiao status 1, meaning consumed, each with amount 100.
            lesson(order, 1, 1, 60, 100);
        }
        // A fourth normal lesson that is arranged but not consumed (kexiao 0).
        OrgSignupCourseLesson uncounted = lesson(order, 1, 0, 60, 100);
        // A type-2 lesson with amount 0, consumed. The figures below treat it as free.
        lesson(order, 2, 1, 60, 0);
        // The lookup keyed by lesson id returns only the order lesson for that id and user.
        assertEquals(Arrays.asList(uncounted.getId()), kexiaoApiService.queryLessonSignupCourseList(Arrays.asList(uncounted.getLessonId()),
                userId).get(uncounted.getLessonId()).stream().map(OrgSignupCourseLesson::getId).collect(Collectors.toList()));

        KexiaoStatistics stat = kexiaoApiService.queryKexiaoStatByStudentClass(orgId, userId, classId);
        assertEquals(0, stat.getCompleteStatus());
        // Left is 7 = 10 bought − 3 consumed normal lessons, and left amount is 700 = 7 × 100. The
        // unconsumed lesson and the free lesson are not deducted.
        assertEquals(7, stat.getLeftNumber());
        assertEquals(700, stat.getLeftAmount());
        // There are 4 arranged normal lessons: 3 consumed plus 1 unconsumed, with the free lesson
        // excluded.
        assertEquals(4, stat.getArrangeNormalNumber());
        // 700 hundredths is shown as "7.00".
        assertEquals("7.00", kexiaoApiService.getLeftAmountStr(stat));
        KexiaoStatisticsSuper dto = new KexiaoStatisticsSuper();
        kexiaoApiService.fillKexiaoData(dto, stat);
        // Total 11 = 10 bought + 1 free. Finished 4 = 3 consumed paid lessons + 1 free. Left stays
        // 7.
        assertEquals("11", dto.getTotalClassTimesForKexiao());
        assertEquals("4", dto.getFinishClassTimesForKexiao());
        assertEquals("7", dto.getLeftClassTimesForKexiao());

        OrgSignupRefund refund = new OrgSignupRefund();
        refund.setOrgId(orgId);
        refund.setUserId(userId);
        refund.setClassId(classId);
        refund.setCourseId(classId);
        refund.setSignupPurchaseId(order.getSignupPurchaseId());
        // Refunds 2 lessons with a fee of 200. This brings left down from 7 to 5 and the amount
        // from 700 to 500, and marks the figures as refunded.
        refund.setRefundFee(200L);
        refund.setRefundPrice(0L);
        refund.setRefundLessonCount(2L);
        refund.setChargeUnit(ChargeUnit.BY_TIMES.getCode());
        refund.setCreateTime(new Date());
        refundDao.save(refund);
        stat = kexiaoApiService.queryKexiaoStatByStudentClass(orgId, userId, classId);
        assertEquals(5, stat.getLeftNumber());
        assertEquals(500, stat.getLeftAmount());
        assertTrue(stat.isRefund());
    }

    @Test
    void aQuitOrderWithoutARefundRowCountsItsUnconsumedMoneyAsRefunded() {
        long orgId = id();
        long userId = id();
        long classId = course(CourseTypeEnum.COURSE_TYPE_CLASS.getCode(), ChargeUnit.BY_TIMES.getCode(), null).getId();
        enroll(orgId, userId, classId);
        OrgSignupCourse order = order(orgId, userId, classId, 10, ChargeUnit.BY_TIMES.getCode(), 1000);
        for (int i = 0; i < 3; i++) {
            lesson(order, 1, 1, 60, 100);
        }
        // Status 6 marks the order as quit, with no refund row saved.
        order.setStatus(6);
        signupCourseDao.update(order, "status");

        KexiaoStatistics stat = kexiaoApiService.queryKexiaoStatByStudentClass(orgId, userId, classId);
        // The unconsumed money counts as refunded: 1000 − 3 × 100 = 700.
        assertEquals(700, stat.getRefundAmount());
        assertTrue(stat.isRefund());
    }

    @Test
    void anOrderWithoutLessonCountLeavesTheFiguresIncomplete() {
        long orgId = id();
        long userId = id();
        long classId = course(CourseTypeEnum.COURSE_TYPE_CLASS.getCode(), ChargeUnit.BY_TIMES.getCode(), null).getId();
        enroll(orgId, userId, classId);
        // Without a lesson count, the left figures cannot be derived.
        order(orgId, userId, classId, 0, ChargeUnit.BY_TIMES.getCode(), 1000);

        KexiaoStatistics stat = kexiaoApiService.queryKexiaoStatByStudentClass(orgId, userId, classId);
        // completeStatus 1 marks the figures as incomplete, both per class and in the per-user
        // query.
        assertEquals(1, stat.getCompleteStatus());
        assertEquals(1, kexiaoApiService.queryUserKexiaoStat(orgId, Arrays.asList(userId)).get(userId).getCompleteStatus());
        // Incomplete figures are shown as "--" instead of an amount.
        assertEquals("--", kexiaoApiService.getLeftAmountStr(stat));
        KexiaoStatisticsSuper dto = KexiaoStatisticsSuper.newInstance(null, userId, classId);
        // The student still has an order, but the fill does not finish. The left lesson text is
        // "--" and kexiaoFillOver stays false.
        statisticsApiService.fillStudentKeXiaoStatistics(orgId, Arrays.asList(dto), 2);
        assertTrue(dto.isHasSignupCourseRecord());
        assertEquals("--", dto.getLeftClassTimesForKexiao());
        assertFalse(dto.isKexiaoFillOver());
    }

    @Test
    void orderFiguresOfByHourOrdersAreInMinutes() {
        long orgId = id();
        long userId = id();
        long classId = course(CourseTypeEnum.COURSE_TYPE_CLASS.getCode(), ChargeUnit.BY_HOUR.getCode(), null).getId();
        // A by-hour order of 2 for 800. The lesson below consumes 60 minutes worth 400.
        OrgSignupCourse order = order(orgId, userId, classId, 2, ChargeUnit.BY_HOUR.getCode(), 800);
        lesson(order, 1, 1, 60, 400);

        Map<Long, KexiaoSignupCourseStat> stats = kexiaoApiService.queryKexiaoStatBySignUpCourseIds(Arrays.asList(order));
        KexiaoSignupCourseStat stat = stats.get(order.getId());
        // Counts are in minutes: bought 120 = 2 × 60, and left 60 = 120 − 60 consumed. None of the
        // remainder is arranged, and the money left is 800 − 400 = 400.
        assertEquals(120, stat.getBuyNumber());
        assertEquals(60, stat.getLeftNumber());
        assertEquals(60, stat.getLeftUnArrangedNumber());
        assertEquals(400, stat.getLeftAmount());
        assertEquals(order.getSignupPurchaseId().longValue(), stat.getPurchaseId());
    }

    @Test
    void theSignRuleBitsDecideWhichSignsConsume() {
        OrgLessonSign sign = new OrgLessonSign();
        sign.setStatus(SignStatus.SIGNED.getCode());
        // With rule value 5 (bits 1 and 4 set), signed and absent signs consume, giving FINISHED.
        // A leave does not, giving UN_START.
        assertEquals(LessonStatus.FINISHED, kexiaoApiService.getKexiaoStatus(sign, 1 | 4));
        sign.setStatus(SignStatus.LEAVE.getCode());
        assertEquals(LessonStatus.UN_START, kexiaoApiService.getKexiaoStatus(sign, 1 | 4));
        sign.setStatus(SignStatus.ABSENT.getCode());
        assertEquals(LessonStatus.FINISHED, kexiaoApiService.getKexiaoStatus(sign, 1 | 4));
    }

    @Test
    void aOneToOneClassBelongsToItsParentCourseAndTakesItsRule() {
        long orgId = id();
        long parentId = course(CourseTypeEnum.COURSE_TYPE_CLASS.getCode(), 1, null).getId();
        // A one-to-one class whose parent is the course above.
        long oneToOne = course(CourseTypeEnum.COURSE_TYPE_1v1.getCode(), 1, parentId).getId();
        long ownRule = course(CourseTypeEnum.COURSE_TYPE_CLASS.getCode(), 1, null).getId();
        rule(orgId, parentId, 5);
        rule(orgId, ownRule, 1);

        // A one-to-one class resolves to its parent course. A plain class resolves to itself.
        assertEquals(parentId, courseApiService.getCourseIdByClassId(oneToOne));
        assertEquals(ownRule, courseApiService.getCourseIdByClassId(ownRule));
        // The one-to-one class takes its parent's rule value 5. The random id has no rule and is
        // left out of the map, so the map holds 2 entries.
        Map<Long, OrgCourseConsumeRule> rules = courseApiService.getClassRule(Arrays.asList(oneToOne, ownRule, id()));
        assertEquals(5, rules.get(oneToOne).getRuleValue().intValue());
        assertEquals(1, rules.get(ownRule).getRuleValue().intValue());
        assertEquals(2, rules.size());
    }

    /**
     * Saves a consume rule with the given value for the course in the org.
     */
    private void rule(long orgId, long courseId, int value) {
        OrgCourseConsumeRule rule = new OrgCourseConsumeRule();
        rule.setOrgId(orgId);
        rule.setCourseId(courseId);
        rule.setRuleValue(value);
        rule.setCreateTime(new Date());
        ruleDao.save(rule);
    }

    @Test
    void studentCourseDataCountsBoughtConsumedAndAttendedLessons() {
        long orgId = id();
        long userId = id();
        long classId = course(CourseTypeEnum.COURSE_TYPE_CLASS.getCode(), ChargeUnit.BY_TIMES.getCode(), null).getId();
        // The order buys 6 lessons for 600.
        order(orgId, userId, classId, 6, ChargeUnit.BY_TIMES.getCode(), 600);
        // Student lessons are given as (type, kexiao, started): (1,1,1), (2,0,1) and (1,0,0), each
        // 45 minutes long.
        studentLesson(orgId, userId, classId, 1, 1, 1);
        studentLesson(orgId, userId, classId, 2, 0, 1);
        studentLesson(orgId, userId, classId, 1, 0, 0);

        // Only the started lessons are counted: 2 lessons, 90 = 2 × 45 minutes, and one of them
        // type 1. Finished counts the one lesson with kexiao 1. The charge unit comes from the
        // order.
        StudentCourseBase base = studentCourseApi.getAllData(Arrays.asList(userId), classId, orgId).get(userId);
        assertEquals(6, base.getBuyCount());
        assertEquals(1, base.getFinishCount());
        assertEquals(2, base.getLessonCount());
        assertEquals(1, base.getLessonNormalCount());
        assertEquals(90, base.getLessonTime());
        assertEquals(ChargeUnit.BY_TIMES, base.getChargeUnit());
    }

    /**
     * Saves a student lesson of 45 minutes, not deleted, with a random lesson id.
     */
    private void studentLesson(long orgId, long userId, long classId, int type, int kexiao, int started) {
        OrgStudentLesson lesson = new OrgStudentLesson();
        lesson.setOrgId(orgId);
        lesson.setUserId(userId);
        lesson.setCourseId(classId);
        lesson.setLessonId(id());
        lesson.setLessonType(type);
        lesson.setLessonDuration(45);
        lesson.setKexiaoStatus(kexiao);
        lesson.setStartStatus(started);
        lesson.setDelStatus(0);
        lesson.setCreateTime(new Date());
        studentLessonDao.save(lesson);
    }
}
