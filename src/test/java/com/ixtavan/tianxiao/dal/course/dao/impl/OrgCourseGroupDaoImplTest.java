/*
 * Integration tests for course groups and their course links, saved through both DAOs and queried
 * by organisation, group name, course id and display order. The setup builds two live groups, one
 * deleted group and a same-named group in another organisation, then links courses with display
 * orders and deleted flags. The assertions show that deleted groups and deleted links drop out of
 * every listing and count. The last steps delete one link and check both directions of the
 * group-course mapping afterwards.
 */
package com.ixtavan.tianxiao.dal.course.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.ixtavan.tianxiao.dal.course.dao.OrgCourseGroupDao;
import com.ixtavan.tianxiao.dal.course.dao.OrgCourseGroupRelateDao;
import com.ixtavan.tianxiao.dal.course.po.OrgCourseGroup;
import com.ixtavan.tianxiao.dal.course.po.OrgCourseGroupRelate;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * OrgCourseGroupDaoImpl and OrgCourseGroupRelateDaoImpl.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class OrgCourseGroupDaoImplTest {

    /**
     * Course type stored on every link and passed to the queries that take a type.
     */
    private static final int TYPE = 2;

    @Autowired
    private OrgCourseGroupDao groupDao;
    @Autowired
    private OrgCourseGroupRelateDao relateDao;

    @Test
    void groupsAndTheirCoursesOfTheOrgs() {
        int orgId = ThreadLocalRandom.current().nextInt(100_000_000, 900_000_000);
        // Course ids are the organisation id times ten plus a small offset, so they are distinct
        // per run.
        long course = orgId * 10L;
        OrgCourseGroup math = group(orgId, "math", 0);
        OrgCourseGroup art = group(orgId, "art", 0);
        OrgCourseGroup gone = group(orgId, "gone", 1);
        group(orgId + 1, "math", 0);
        // Links: math holds course (order 3), course + 1 (order 5) and course + 2 (order 9,
        // deleted); art holds course (order 1); gone holds course + 3.
        relate(math, course, 3, 0);
        relate(art, course, 1, 0);
        relate(math, course + 1, 5, 0);
        relate(math, course + 2, 9, 1);
        relate(gone, course + 3, 1, 0);
        List<Long> orgs = Collections.singletonList((long) orgId);

        // Only the organisation's live groups come back, in the order they were saved; the deleted
        // group and the other organisation's math are left out.
        assertEquals(Arrays.asList(math.getId(), art.getId()),
                groupDao.getBathCourseGroupList(orgs).stream().map(OrgCourseGroup::getId).collect(Collectors.toList()));
        assertEquals(new HashSet<>(Arrays.asList(math.getId().longValue(), art.getId().longValue())),
                new HashSet<>(groupDao.getOrgsCourseGroupList(orgs)));
        Map<Long, List<String>> names = relateDao.getCourseGroupName(orgs);
        assertEquals(new HashSet<>(Arrays.asList("math", "art")), new HashSet<>(names.get(course)));
        // The deleted link and the link of the deleted group give no group names.
        assertFalse(names.containsKey(course + 2) || names.containsKey(course + 3));
        assertEquals(new HashSet<>(Arrays.asList(course, course + 1)),
                new HashSet<>(relateDao.getCourseIdByGroupName(orgs, Collections.singleton("math"))));
        // Math has two live links, so the deleted link with order 9 is not counted.
        assertEquals(Integer.valueOf(2), groupDao.getCourseCountMap(orgId, null, null).get(math.getId()));
        // Excluding course leaves orders 5 and the deleted 9, and the result is 5; excluding
        // course + 1 leaves 3.
        assertEquals(5, relateDao.getMaxDisplayOrderByExcludeIds(math.getId(), Collections.singleton(course)));
        assertEquals(3, relateDao.getMaxDisplayOrderByExcludeIds(math.getId(), Collections.singleton(course + 1)));

        // After math's link to course is removed, course stays only in art and math keeps only
        // course + 1.
        relateDao.deleteGroupOfCourse(course, Collections.singleton(math.getId()), TYPE);
        assertEquals(Arrays.asList(art.getId()), relateDao.getGroupIdByCourseId(course, TYPE));
        assertEquals(Collections.singletonList(course + 1),
                relateDao.getCourseIdsByGroupIds(Collections.singleton(math.getId().longValue())));
    }

    /**
     * Saves a group for the organisation with the given name and deleted flag and returns it with
     * its id.
     */
    private OrgCourseGroup group(int orgId, String name, int deleted) {
        OrgCourseGroup group = new OrgCourseGroup();
        group.setOrgId(orgId);
        group.setName(name);
        group.setIsDeleted(deleted);
        groupDao.save(group);
        return group;
    }

    /**
     * Links a course to the group with the shared type, display order and deleted flag.
     */
    private void relate(OrgCourseGroup group, long courseId, int displayOrder, int deleted) {
        OrgCourseGroupRelate relate = new OrgCourseGroupRelate();
        relate.setCourseGroupId(group.getId());
        relate.setCourseId(courseId);
        relate.setCourseType(TYPE);
        relate.setDisplayOrder(displayOrder);
        relate.setIsDeleted(deleted);
        relateDao.save(relate);
    }
}
