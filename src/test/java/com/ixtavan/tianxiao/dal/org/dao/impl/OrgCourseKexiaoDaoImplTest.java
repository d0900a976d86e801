/*
 * Saves student kexiao records for one random org on the previous day, aggregates them per course
 * (mode 0) and per class (mode 1), and stores both results. It then checks that income sums count
 * only the course-level rows. Deleted records and records outside the day are left out of the
 * sums, and removing the day's rows brings the school income back to 0.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixtavan.tianxiao.dal.org.dao.OrgCourseKexiaoDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentKexiaoRecordDao;
import com.ixtavan.tianxiao.dal.org.po.OrgCourseKexiao;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentKexiaoRecord;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Daily kexiao money: per course and class from the student kexiao records, and the income sums.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class OrgCourseKexiaoDaoImplTest {

    private static final long DAY = 24 * 3600_000L;

    @Autowired
    private OrgStudentKexiaoRecordDao recordDao;
    @Autowired
    private OrgCourseKexiaoDao kexiaoDao;

    private final long orgId = ThreadLocalRandom.current().nextLong(1_000_000_000L, 2_000_000_000L);

    private void record(long courseId, long classId, long amount, Date start, int delStatus) {
        OrgStudentKexiaoRecord record = new OrgStudentKexiaoRecord();
        record.setOrgId(orgId);
        record.setCourseId(courseId);
        record.setClassId(classId);
        record.setUserId(1L);
        record.setAmount(amount);
        record.setStartTime(start);
        record.setDelStatus(delStatus);
        recordDao.save(record);
    }

    @Test
    void dayRecordsAreSummedPerCourseOrClassAndIncomeUsesTheCourseRows() {
        long courseId = orgId + 1;
        // Integer division floors to midnight UTC of today, and one day is then subtracted. For
        // example, at 1.5 days after the epoch this gives 1*DAY - DAY = 0.
        Date dayStart = new Date(System.currentTimeMillis() / DAY * DAY - DAY);
        // dayEnd is the day's last millisecond, so the window holds exactly one day.
        Date dayEnd = new Date(dayStart.getTime() + DAY - 1);
        record(courseId, orgId + 2, 100, new Date(dayStart.getTime() + 3600_000L), 0);
        record(courseId, orgId + 3, 50, new Date(dayStart.getTime() + 7200_000L), 0);
        // The 999 row is marked deleted and must not be counted.
        record(courseId, orgId + 3, 999, new Date(dayStart.getTime() + 7200_000L), 1);
        // The 7 row lies one hour before dayStart, outside the window.
        record(courseId, orgId + 3, 7, new Date(dayStart.getTime() - 3600_000L), 0);

        // Per course, the sum is 100 + 50 = 150 in one row. Rows from other orgs on that day are
        // removed before the assertions, so the list must be mutable.
        List<OrgCourseKexiao> perCourse = recordDao.getYesterdayRecord(0, dayStart, dayEnd);
        perCourse.removeIf(k -> !k.getOrgId().equals(orgId));
        assertEquals(1, perCourse.size());
        assertEquals(150L, perCourse.get(0).getKexiao().longValue());
        List<OrgCourseKexiao> perClass = recordDao.getYesterdayRecord(1, dayStart, dayEnd);
        perClass.removeIf(k -> !k.getOrgId().equals(orgId));
        // Per class there are two rows: orgId+2 with 100 and orgId+3 with 50.
        assertEquals(2, perClass.size());

        kexiaoDao.saveAll(perCourse);
        kexiaoDao.saveAll(perClass);
        // Both levels were saved, yet income is 150 and not 300, so only the course-level rows
        // count.
        assertEquals(150L, kexiaoDao.getIncome(dayStart, dayEnd, Arrays.asList(courseId)));
        assertEquals(150L, kexiaoDao.getSchoolIncome(dayStart, dayEnd, Arrays.asList(orgId)));
        kexiaoDao.deleteByTime(dayStart, dayEnd);
        assertEquals(0L, kexiaoDao.getSchoolIncome(dayStart, dayEnd, Arrays.asList(orgId)));
    }
}
