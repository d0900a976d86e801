/*
 * Enrols students in classes of a random org and checks how the status on each enrolment row
 * drives the reads. Withdrawing a student changes the row's status instead of removing it. Reads
 * filtered by status then split the students, while unfiltered counts still see every row. The
 * second test checks classes ordered by student count with paging, and the report of a student
 * enrolled more than once in the same class.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.dal.org.dao.OrgStudentCourseDao;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentCourse;
import com.ixtavan.tianxiao.enums.StudentCourseStatus;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class OrgStudentCourseDaoImplTest {

    /**
     * Status codes the enrolments are written and filtered with.
     */
    private static final int NORMAL = StudentCourseStatus.NORMAL.getCode();
    private static final int WITHDRAW = StudentCourseStatus.WITHDRAW.getCode();

    @Autowired
    private OrgStudentCourseDao dao;

    /**
     * An instance field: under JUnit's default per-method lifecycle, each test gets its own random
     * org id. Class ids are built as `orgId` plus a small offset.
     */
    private final long orgId = ThreadLocalRandom.current().nextLong(1_000_000_000L, 2_000_000_000L);

    /**
     * Course id and real course id are both set to the class id. Every row starts NORMAL and not
     * deleted.
     */
    private OrgStudentCourse enrol(long classId, long userId, String name) {
        OrgStudentCourse row = new OrgStudentCourse();
        row.setOrgId(orgId);
        row.setCourseId(classId);
        row.setRealCourseId(classId);
        row.setUserId(userId);
        row.setStudentName(name);
        row.setStatus(NORMAL);
        row.setDelStatus(0);
        dao.save(row);
        return row;
    }

    @Test
    void leavingAClassChangesTheStatusTheReadsFilterOn() {
        long classId = orgId + 1;
        enrol(classId, 11, "b");
        enrol(classId, 12, "a");
        // The same student in a second class of the org, so per-class reads must not pick this row
        // up.
        enrol(orgId + 2, 11, "b");
        assertEquals(new HashSet<>(Arrays.asList(11L, 12L)), new HashSet<>(dao.getStudents(orgId, classId, NORMAL)));

        // Withdraws user 12. The reads below still find the row, now with status WITHDRAW.
        dao.deleteOrgCourseStudent(orgId, classId, 12L, WITHDRAW);
        assertEquals(Arrays.asList(11L), dao.getStudents(orgId, classId, NORMAL));
        assertEquals(WITHDRAW, dao.getStudentCourse(orgId, classId, 12L).getStatus().intValue());
        assertEquals(Arrays.asList(12L), dao.getStudents(orgId, classId, WITHDRAW));
        // After the withdrawal the per-class count is 1, while `countStudents` with a null status
        // on the next line still counts both rows.
        assertEquals(1, dao.mapStudentCount(Arrays.asList(classId)).get(classId).intValue());
        assertEquals(2, dao.countStudents(orgId, classId, null).intValue());
        assertEquals(WITHDRAW, dao.userMapByStatus(orgId, classId, Arrays.asList(11L, 12L),
                Arrays.asList(WITHDRAW)).get(12L).intValue());
        // Student 11's classes are grouped under the user id and include both classes of the org.
        assertEquals(new HashSet<>(Arrays.asList(classId, orgId + 2)),
                new HashSet<>(dao.getCourseIdMapByStuIds(Arrays.asList(11L), orgId).get(11L)));

        // Students of the class (any status) by name, one page.
        PageDto page = new PageDto();
        page.setPageSize(1);
        // All user ids in the class, any status, ordered by name. With a page size of 1, the first
        // row is user 12 named "a", and the page count is the full 2.
        List<OrgStudentCourse> first = dao.listOrderByName(classId, dao.listStudentUserIdsByCourseIds(orgId, classId), page);
        assertEquals(12L, first.get(0).getUserId().longValue());
        assertEquals(2, page.getCount().intValue());
    }

    @Test
    void classesOrderedByStudentCountAndMultiClassRows() {
        long small = orgId + 10;
        long big = orgId + 11;
        long empty = orgId + 12;
        enrol(small, 1, "x");
        enrol(big, 1, "x");
        enrol(big, 2, "y");
        // Ordered by student count, largest first: `big` has 2, `small` 1 and `empty` 0.
        assertEquals(Arrays.asList(big, small, empty), dao.getOrgCourseIds(orgId, Arrays.asList(small, big, empty), false, null));
        PageDto page = new PageDto();
        page.setPageSize(2);
        // With true the order is reversed and the page size of 2 keeps the first two: `empty`,
        // `small`. The page count is still all 3 classes.
        assertEquals(Arrays.asList(empty, small), dao.getOrgCourseIds(orgId, Arrays.asList(small, big, empty), true, page));
        assertEquals(3, page.getCount().intValue());

        // Enrols user 1 in `small` a second time, making two rows for the same student and class.
        enrol(small, 1, "x");
        // Each multi-class entry reads org, user, class and count joined by "_"; here user 1 in
        // `small` with 2 rows.
        assertTrue(dao.listMultiClass().contains(orgId + "_1_" + small + "_2"));
        // User 3 never enrolled, so only user 1 comes back.
        assertEquals(Collections.singletonList(1L), dao.getEnrollClassUserIdByUserIds(orgId, Arrays.asList(1L, 3L)));
    }
}
