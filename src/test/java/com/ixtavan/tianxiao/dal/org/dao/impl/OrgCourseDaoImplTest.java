/*
 * Saves courses and classes that share one random org number and cascade id, then checks the
 * filter queries and the status writes. In the first test, a course, its class and a deleted class
 * show that the listing queries leave out rows with isDel = 1. The only exception is the query
 * that asks for deleted rows. The second test applies the status updates to one class and reads
 * back the stored fields.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class OrgCourseDaoImplTest {

    @Autowired
    private OrgCourseDao dao;

    @Test
    void filtersLeaveOutDeletedRowsAndMatchTypesNamesAndHeads() {
        int orgNumber = ThreadLocalRandom.current().nextInt(100_000_000, 2_000_000_000);
        // Reusing the random org number as the cascade id keeps cascade queries limited to this
        // run's rows.
        int cascadeId = orgNumber;
        OrgCourse course = course(orgNumber, "Piano basics", 1, 0, null, cascadeId, 0);
        OrgCourse klass = course(orgNumber, "Piano class A", 0, 1, course.getId(), cascadeId, 0);
        OrgCourse deleted = course(orgNumber, "Piano class B", 0, 1, course.getId(), cascadeId, 1);

        // Passing 1 as the third argument returns the class. The deleted class is left out and so
        // is the course row.
        assertEquals(Collections.singletonList(klass.getId()), dao.getCourseIdsByCascadeId(cascadeId, null, 1, null));
        assertEquals(Collections.singletonList(klass.getId()), dao.getClassIdsByParentId(course.getId()));
        // The fuzzy name search finds course and class in id order. "Piano class B" is deleted and
        // does not appear.
        assertEquals(Arrays.asList(course.getId(), klass.getId()), ids(dao.fuzzyQuery(orgNumber, "Piano", null, null)));
        // Passing 1 as the second argument returns only the deleted row.
        assertEquals(Collections.singletonList(deleted.getId()),
                ids(dao.getCoursesByOrgNumber(orgNumber, 1, "id")));
        // The name fragment "basics" matches only the course row.
        assertEquals(Collections.singletonList(course.getId()),
                dao.getCourseIdsByOrgNumberAndCourseName((long) orgNumber, "basics", 0));

        PageDto page = new PageDto();
        page.setPageSize(1);
        // With a page size of 1 the list holds one row, while the page records the full match
        // count of 2 (course and class).
        assertEquals(1, dao.getCourseList((long) orgNumber, null, "Piano", null, null, null, null, null, null, page).size());
        assertEquals(Integer.valueOf(2), page.getCount());
        assertEquals(2, dao.getAllCourseCountByOrg((long) orgNumber));
        // Results follow the order of the given ids, and the deleted id is dropped.
        assertEquals(Arrays.asList(klass.getId(), course.getId()),
                ids(dao.getByIdsOrderByIn(Arrays.asList(klass.getId(), deleted.getId(), course.getId()), 5)));
    }

    @Test
    void statusWritesSetFinishFullHeadAndNumbers() {
        int orgNumber = ThreadLocalRandom.current().nextInt(100_000_000, 2_000_000_000);
        int cascadeId = orgNumber;
        OrgCourse klass = course(orgNumber, "Drawing", 0, 1, 0L, cascadeId, 0);

        dao.updateFinish(klass.getId(), 1);
        dao.updateFullAndStatusOrgCourse(Collections.singletonList(klass.getId()), 1);
        dao.batchUpdateHeadTeacher(orgNumber, cascadeId, -1);
        OrgCourse stored = dao.getByCourseId(klass.getId());
        assertEquals(Integer.valueOf(1), stored.getIsFinish());
        assertEquals(Integer.valueOf(1), stored.getFullStatus());
        assertEquals(Integer.valueOf(1), stored.getStatus());
        // Once isFinish is set, the class appears in the deleted-or-finished list.
        assertEquals(Collections.singletonList(klass.getId()), dao.getDeletedOrFinishedCourseIdsByOrgNumber((long) orgNumber));

        dao.updateFinishStatus(Collections.singletonList(klass.getId()), 1);
        dao.batchUpdateFinishStatus(Collections.singletonList(klass.getId()));
        assertEquals(Integer.valueOf(0), dao.getByCourseId(klass.getId(), "finishStatus").getFinishStatus());

        // The class was saved with number 0, so the repair touches at least that row.
        assertTrue(dao.repairNumber() >= 1);
        // After the repair, the class number equals its id.
        assertEquals(klass.getId(), dao.getByCourseId(klass.getId(), "number").getNumber());
    }

    private OrgCourse course(int orgNumber, String name, int isCourse, int isClass, Long parentId, int cascadeId,
            int isDel) {
        OrgCourse course = new OrgCourse();
        course.setOrgNumber((long) orgNumber);
        course.setName(name);
        course.setIsCourse(isCourse);
        course.setIsClass(isClass);
        course.setParentId(parentId);
        course.setCascadeId(cascadeId);
        course.setIsDel(isDel);
        course.setStatus(0);
        // Saving every row with number 0 gives repairNumber something to fix.
        course.setNumber(0L);
        dao.save(course);
        return course;
    }

    private static List<Long> ids(List<OrgCourse> courses) {
        List<Long> ids = new ArrayList<>();
        for (OrgCourse c : courses) {
            ids.add(c.getId());
        }
        return ids;
    }
}
