/*
 * Seeds one org's sign-up orders, lesson rows, a refund and a class transfer with plain JDBC
 * inserts into the yunying tables. It then checks the five KexiaoStatisticsService measures by
 * org, and in the class, student and class-student scopes. Every figure is read through figures(),
 * which lines up minutes, minute money, times and times money. By-hour rows land in the first pair
 * and by-times rows in the second. Ids are drawn afresh for each test instance, so each test reads
 * only the rows its own data() call inserted.
 */
package com.ixtavan.tianxiao.sal.kexiao.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.sal.kexiao.dto.LessonKexiaoStatisticsDto;
import com.ixtavan.tianxiao.sal.kexiao.service.KexiaoStatisticsService;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Lesson-consumption figures of an org with a by-hour class C (student U1) and a by-lesson class D
 * (student U2): orders, free and consumed lessons, a refund and a class transfer.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class KexiaoStatisticsServiceImplTest {

    /**
     * charge_unit codes written into every inserted row: BY_TIMES rows feed the times figures and
     * BY_HOUR rows the minutes figures.
     */
    private static final int BY_TIMES = 1;
    private static final int BY_HOUR = 2;

    @Autowired
    private KexiaoStatisticsService service;
    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Field initialisers run once per test instance, so each test method gets fresh org, class and
     * student ids.
     */
    private final long org = id();
    private final long classC = id();
    private final long classD = id();
    private final long u1 = id();
    private final long u2 = id();

    /**
     * Random ids between 100,000,000 and 2,000,000,000 keep this run's rows apart from other rows
     * in the same tables.
     */
    private static long id() {
        return ThreadLocalRandom.current().nextLong(100_000_000L, 2_000_000_000L);
    }

    /**
     * student_pay_price is always written as 0; carried goes to transfer_purchase_money and isDel
     * to is_del.
     */
    private void order(long classId, long userId, int unit, int lessonCount, long pay, long carried, int isDel) {
        jdbc.update("insert into yunying.org_signup_course (org_id, class_id, user_id, charge_unit, lesson_count, pay_price,"
                + " student_pay_price, transfer_purchase_money, is_del) values (?, ?, ?, ?, ?, ?, 0, ?, ?)",
                org, classId, userId, unit, lessonCount, pay, carried, isDel);
    }

    private void lesson(long classId, long userId, int unit, int type, int kexiaoStatus, int duration, long amount) {
        jdbc.update("insert into yunying.tx_signup_course_lesson (org_id, class_id, user_id, charge_unit, lesson_type, kexiao_status,"
                + " lesson_duration, amount) values (?, ?, ?, ?, ?, ?, ?, ?)", org, classId, userId, unit, type, kexiaoStatus,
                duration, amount);
    }

    private void data() {
        // Class C's 10 by-hour lessons are expected to give 600 minutes and 30000 + 2000 carried =
        // 32000 money. Class D's live order gives 8 times and 16000; the is_del = 1 order of 100
        // lessons must not count.
        order(classC, u1, BY_HOUR, 10, 30000, 2000, 0);
        order(classD, u2, BY_TIMES, 8, 16000, 0, 0);
        order(classD, u2, BY_TIMES, 100, 99900, 0, 1);
        // Lesson rows are listed as (type, kexiao status, minutes, amount). In class C, finished
        // expects the two status-1 rows: 90 + 60 = 150 minutes and 4800 + 0 money. The status-0
        // row is left out, and the type-2 row alone makes the 60 free minutes. In class D only the
        // type-1 row counts as finished (1 time, 2000).
        lesson(classC, u1, BY_HOUR, 1, 1, 90, 4800);
        lesson(classC, u1, BY_HOUR, 1, 0, 90, 4800);
        lesson(classC, u1, BY_HOUR, 2, 1, 60, 0);
        lesson(classD, u2, BY_TIMES, 1, 1, 120, 2000);
        lesson(classD, u2, BY_TIMES, 3, 1, 120, 2000);
        // Refund of class D covers 2 lessons, and the expected 4000 money is refund_fee 3000 plus
        // refund_price 1000.
        jdbc.update("insert into yunying.org_signup_refund (org_id, class_id, user_id, charge_unit, refund_lesson_count, refund_fee,"
                + " refund_price) values (?, ?, ?, ?, 2, 3000, 1000)", org, classD, u2, BY_TIMES);
        long number = id();
        jdbc.update("insert into yunying.tx_transfer_class_info (org_id, transfer_number, user_id, transfer_out_class_id, status)"
                + " values (?, ?, ?, ?, 1)", org, number, u1, classC);
        // Two transfer record rows differ only in status. The expected 120 minutes (100 real + 20
        // free) and 6400 money show that just one of them is counted.
        for (int status : new int[] { 1, 2 }) {
            jdbc.update("insert into yunying.tx_transfer_class_record (transfer_number, transfer_out_class_id, transfer_out_user_id,"
                    + " charge_unit, real_lesson_count, free_lesson_count, lesson_money, status) values (?, ?, ?, ?, 100, 20, 6400, ?)",
                    number, classC, u1, BY_HOUR, status);
        }
    }

    private static List<Long> figures(LessonKexiaoStatisticsDto dto) {
        return Arrays.asList(dto.getMinutes(), dto.getMinutesMoneyLong(), dto.getTimes(), dto.getTimesMoneyLong());
    }

    @Test
    void anOrgsFiveMeasuresSplitByChargeUnit() {
        data();
        List<Long> orgs = Collections.singletonList(org);

        assertEquals(Arrays.asList(600L, 32000L, 8L, 16000L), figures(service.getSignupCourseStatisticsMapOfOrg(orgs).get(org)));
        assertEquals(Arrays.asList(60L, 0L, 0L, 0L), figures(service.getLessonFreeMapOfOrg(orgs).get(org)));
        assertEquals(Arrays.asList(150L, 4800L, 1L, 2000L), figures(service.getKexiaoFinishedMapOfOrg(orgs).get(org)));
        assertEquals(Arrays.asList(0L, 0L, 2L, 4000L), figures(service.getRefundMapOfOrg(orgs).get(org)));
        assertEquals(Arrays.asList(120L, 6400L, 0L, 0L), figures(service.getTransferMapOfOrg(orgs).get(org)));
    }

    @Test
    void classStudentAndPairScopes() {
        data();
        long unknown = id();

        // The unknown class is in the request but has no rows; the test expects whatever the map
        // returns for it to pass isZero.
        Map<Long, LessonKexiaoStatisticsDto> byClass = service.getSignupCourseStatisticsMapOfClass(Arrays.asList(classC, classD, unknown));
        assertEquals(600L, byClass.get(classC).getMinutes().longValue());
        assertEquals(8L, byClass.get(classD).getTimes().longValue());
        assertTrue(LessonKexiaoStatisticsDto.isZero(byClass.get(unknown)));
        assertEquals(120L, service.getTransferMapOfStudent(Collections.singletonList(u1)).get(u1).getMinutes().longValue());
        assertEquals(2L, service.getRefundMapOfClass(Collections.singletonList(classD)).get(classD).getTimes().longValue());

        // u1 has no lessons in class D, so D's entry is zero while C keeps its 150 finished
        // minutes.
        Map<Long, LessonKexiaoStatisticsDto> u1Classes = service.getKexiaoFinishedMapOfStudentClass(u1, Arrays.asList(classC, classD));
        assertEquals(150L, u1Classes.get(classC).getMinutes().longValue());
        assertTrue(LessonKexiaoStatisticsDto.isZero(u1Classes.get(classD)));
        // Neither student has a type-2 lesson in class D, yet the map is expected to hold both
        // keys, each zero. An empty student list, by contrast, gives an empty map.
        Map<Long, LessonKexiaoStatisticsDto> classDStudents = service.getLessonFreeMapOfClassStudent(classD, Arrays.asList(u1, u2));
        assertTrue(LessonKexiaoStatisticsDto.isZeroMap(classDStudents));
        assertEquals(2, classDStudents.size());
        assertTrue(service.getSignupCourseStatisticsMapOfStudent(Collections.emptyList()).isEmpty());
    }
}
