/*
 * Integration tests that run against the full Spring Boot context and its data access objects.
 * Each test builds its own org, teachers, courses and lessons through the helpers below, drives
 * the course services, and checks the stored or returned values. Random ids and numbers from id()
 * keep each test's rows apart in the shared database, and the tests do no teardown. The helpers
 * depend on each other's output: org() comes first, and its account id feeds teacher(), course
 * saving and lesson(), while lessons need a saved course id.
 */
package com.ixtavan.tianxiao.sal.course.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.constants.OrgCourseStatus;
import com.ixtavan.tianxiao.dal.org.dao.AreaDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.po.Area;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgClassLesson;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.org.po.OrgLessonConflict;
import com.ixtavan.tianxiao.dal.user.dao.TeacherDao;
import com.ixtavan.tianxiao.dal.user.dao.UserDao;
import com.ixtavan.tianxiao.dal.user.po.Teacher;
import com.ixtavan.tianxiao.dal.user.po.User;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.course.dto.OrgCourseInfoDto;
import com.ixtavan.tianxiao.sal.course.dto.request.LessonConflictCheckDto;
import com.ixtavan.tianxiao.sal.course.dto.response.TeacherResponseDto;
import com.ixtavan.tianxiao.sal.course.enums.LessonConflictEnum;
import com.ixtavan.tianxiao.sal.course.service.CourseTeacherService;
import com.ixtavan.tianxiao.sal.course.service.OrgCourseService;
import com.ixtavan.tianxiao.sal.course.service.OrgCourseConsumeRuleService;
import com.ixtavan.tianxiao.sal.course.service.OrgCourseListService;
import com.ixtavan.tianxiao.sal.course.constant.ArrangeStatus;
import com.ixtavan.tianxiao.sal.course.dto.response.CourseListReponseDto;
import com.ixtavan.tianxiao.sal.course.service.OrgLessonConflictService;
import com.ixtavan.tianxiao.sal.course.service.OrgRecommendCourseService;
import com.ixtavan.tianxiao.sal.course.dto.request.OrgRecommendCourseRequestDto;
import com.ixtavan.tianxiao.dal.course.po.OrgRecommendCourse;
import com.ixtavan.tianxiao.constants.CourseType;
import com.ixtavan.tianxiao.enums.ModifyStatus;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Courses of 055: creating and reading a course with its teachers, the rules on its status and
 * teachers, and lesson conflicts.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class OrgCourseServicesTest {

    @Autowired
    private OrgCourseService orgCourseService;
    @Autowired
    private CourseTeacherService courseTeacherService;
    @Autowired
    private OrgLessonConflictService conflictService;
    @Autowired
    private OrgRecommendCourseService recommendCourseService;
    @Autowired
    private OrgCourseConsumeRuleService consumeRuleService;
    @Autowired
    private OrgCourseListService courseListService;
    @Autowired
    private ImportOrgCourseProcessServiceImpl importCourseService;
    @Autowired
    private OrgAccountDao orgAccountDao;
    @Autowired
    private OrgInfoDao orgInfoDao;
    @Autowired
    private AreaDao areaDao;
    @Autowired
    private TeacherDao teacherDao;
    @Autowired
    private UserDao userDao;
    @Autowired
    private OrgCourseDao orgCourseDao;
    @Autowired
    private OrgClassLessonDao orgClassLessonDao;

    /**
     * Draws from [100,000,000, 2,000,000,000), which stays below Integer.MAX_VALUE
     * (2,147,483,647). That lets the tests cast org ids to int without loss. The same values serve
     * as account ids, account numbers, user numbers, course numbers and lesson ids.
     */
    private static int id() {
        return ThreadLocalRandom.current().nextInt(100_000_000, 2_000_000_000);
    }

    /**
     * Saves an account with a random id and number, an area, and an org info row that links the
     * account to the area, so course reads can resolve a city name. It returns the account id,
     * which the tests use as orgId. area.getId() is read right after save, so this relies on the
     * DAO filling in the generated id.
     */
    private long org() {
        OrgAccount account = new OrgAccount();
        account.setId(id());
        account.setNumber(id());
        orgAccountDao.save(account);
        Area area = new Area();
        area.setName("海淀");
        area.setBname("北京");
        areaDao.save(area);
        OrgInfo info = new OrgInfo();
        info.setOrgId(account.getId());
        info.setShortName("好学");
        info.setAreaId(area.getId());
        orgInfoDao.save(info);
        return account.getId();
    }

    /**
     * Saves a user with a random number, then a teacher row for that user in the given org. It
     * returns the user id, not the teacher row's id, and the tests compare that value with the
     * teacher ids the services return.
     */
    private long teacher(long orgId, String name) {
        User user = new User();
        user.setNumber((long) id());
        userDao.save(user);
        Teacher teacher = new Teacher();
        teacher.setUserId(user.getId());
        teacher.setOrgId(orgId);
        teacher.setRealName(name);
        teacherDao.save(teacher);
        return user.getId();
    }

    /**
     * Builds an unsaved course DTO. teacherIds is a bracketed, comma-separated id list such as
     * "[11,12]". The on-sale test relies on freq being 2: one lesson is refused and two are
     * accepted.
     */
    private OrgCourseInfoDto course(String name, String teacherIds) {
        OrgCourseInfoDto dto = new OrgCourseInfoDto();
        dto.setCourseName(name);
        dto.setCoursePrice(1200.0);
        dto.setFreq(2);
        dto.setMaxStudent(20);
        dto.setTeacherIds(teacherIds);
        return dto;
    }

    /**
     * Saves a one-hour lesson numbered 1 with delStatus 0, where end = start + 3,600,000 ms. The
     * list test uses the start time to put one lesson in the past and one in the future.
     */
    private OrgClassLesson classLesson(long orgId, long courseId, long startMillis) {
        OrgClassLesson lesson = new OrgClassLesson();
        lesson.setOrgId(orgId);
        lesson.setCourseId(courseId);
        lesson.setNumber(1);
        lesson.setStartTime(new Date(startMillis));
        lesson.setEndTime(new Date(startMillis + 3_600_000));
        lesson.setDelStatus(0);
        orgClassLessonDao.save(lesson);
        return lesson;
    }

    /**
     * Adds a lesson starting now and assigns exactly one teacher to it through the service, so
     * that teacher has a lesson on the course.
     */
    private void lesson(long orgId, long courseId, long teacherId) {
        OrgClassLesson lesson = classLesson(orgId, courseId, System.currentTimeMillis());
        courseTeacherService.addTeacherToLesson(orgId, courseId, lesson.getId(), Collections.singletonList(teacherId));
    }

    @Test
    void aNewCourseIsStoredOffSaleWithItsTeachersAndRuleInNoGroup() {
        long orgId = org();
        long wang = teacher(orgId, "王老师");
        long li = teacher(orgId, "李老师");
        // The ids are sent in the order wang, li, and the name assertion below expects the
        // teachers back in that same order.
        Long courseId = orgCourseService.saveOrUpdateCourse(orgId, course("数学", "[" + wang + "," + li + "]"), true, false);

        OrgCourseInfoDto info = orgCourseService.getOrgCourseInfo(orgId, courseId);
        assertEquals("数学", info.getCourseName());
        // The city name is the bname of the area saved in org().
        assertEquals("北京", info.getCityName());
        assertEquals(OrgCourseStatus.OFFLINE.getCode(), info.getStatus().intValue());
        // The course number is a positive value kept apart from the row id.
        assertTrue(info.getCourseNumber() > 0 && info.getCourseNumber() != courseId.longValue());
        assertEquals(Arrays.asList("王老师", "李老师"), Arrays.asList(info.getTeachers().get(0).getTeacherName(),
                info.getTeachers().get(1).getTeacherName()));
        // A freshly saved course has no groups, consume rule 0 and no plan.
        assertNull(info.getGroups());
        assertEquals(0, info.getConsumeRule().intValue());
        assertEquals(0, info.getHasPlan().intValue());
    }

    @Test
    void aTeacherWithLessonsStaysOnTheCourseAndLessonTeachersAreReset() {
        long orgId = org();
        long wang = teacher(orgId, "王老师");
        long li = teacher(orgId, "李老师");
        OrgCourseInfoDto dto = course("英语", "[" + wang + "," + li + "]");
        Long courseId = orgCourseService.saveOrUpdateCourse(orgId, dto, true, false);
        lesson(orgId, courseId, wang);

        // Setting courseId turns the following saves into updates of the same course.
        dto.setCourseId(courseId);
        dto.setTeacherIds("[" + li + "]");
        // Replacing wang, who teaches a lesson, with li is refused. Keeping only wang is accepted
        // and drops li, who has no lessons.
        assertThrows(BussinessException.class, () -> orgCourseService.saveOrUpdateCourse(orgId, dto, true, false));
        dto.setTeacherIds("[" + wang + "]");
        orgCourseService.saveOrUpdateCourse(orgId, dto, true, false);
        List<TeacherResponseDto> teachers = courseTeacherService.listCourseTeacher(orgId, courseId);
        assertEquals(Collections.singletonList(wang), Arrays.asList(teachers.get(0).getTeacherId()));
        assertEquals(1, teachers.size());
    }

    @Test
    void aCourseGoesOnSaleOnlyWithAllItsLessonsScheduled() {
        long orgId = org();
        long wang = teacher(orgId, "王老师");
        Long courseId = orgCourseService.saveOrUpdateCourse(orgId, course("物理", "[" + wang + "]"), true, false);
        lesson(orgId, courseId, wang);
        int onSale = OrgCourseStatus.IN_PROGRESS.getCode();
        assertThrows(BussinessException.class, () -> orgCourseService.changeStatus(orgId, courseId, onSale));

        lesson(orgId, courseId, wang);
        orgCourseService.changeStatus(orgId, courseId, onSale);
        OrgCourse course = orgCourseDao.getByCourseId(courseId);
        assertEquals(onSale, course.getStatus().intValue());
        // Once the course is on sale, checkCourseStatus throws for it.
        assertThrows(BussinessException.class, () -> orgCourseService.checkCourseStatus(orgId, courseId));
    }

    @Test
    void lessonsOfOneTeacherOrRoomConflictWhenTheirTimesOverlap() {
        long orgId = org();
        // One conflict row: teacher 7, room 9, from 10:00 to 11:00.
        OrgLessonConflict row = new OrgLessonConflict();
        row.setOrgId(orgId);
        row.setLessonId((long) id());
        row.setTeacherId(7L);
        row.setRoomId(9L);
        row.setStartTime(java.sql.Timestamp.valueOf("2030-01-01 10:00:00"));
        row.setEndTime(java.sql.Timestamp.valueOf("2030-01-01 11:00:00"));
        conflictService.saveOrgLessonConflicts(Collections.singletonList(row));

        // Traces against that row: 10:30–11:30 overlaps it with the same teacher and room, and
        // 09:00–12:00 in room 8 matches only teacher 7. A null teacher in room 9 at 09:30–10:30
        // matches the room. A slot of 11:00–12:00 starts exactly at the row's end and reports no
        // conflict, so touching ends do not count.
        assertEquals(LessonConflictEnum.TEACHER_AND_ROOM, check(orgId, 7L, 9L, "2030-01-01 10:30", "2030-01-01 11:30"));
        assertEquals(LessonConflictEnum.TEACHER, check(orgId, 7L, 8L, "2030-01-01 09:00", "2030-01-01 12:00"));
        assertEquals(LessonConflictEnum.ROOM, check(orgId, null, 9L, "2030-01-01 09:30", "2030-01-01 10:30"));
        assertEquals(LessonConflictEnum.NO_CONFLICT, check(orgId, 7L, 9L, "2030-01-01 11:00", "2030-01-01 12:00"));

        // After the row is deleted by its lesson id, the slot that conflicted on both teacher and
        // room reports no conflict.
        conflictService.delByLessonIds(orgId, Collections.singletonList(row.getLessonId()));
        assertEquals(LessonConflictEnum.NO_CONFLICT, check(orgId, 7L, 9L, "2030-01-01 10:30", "2030-01-01 11:30"));
    }

    /**
     * Takes minute-precision strings and appends seconds, so "2030-01-01 10:30" becomes
     * "2030-01-01 10:30:00", the form Timestamp.valueOf parses.
     */
    private LessonConflictEnum check(long orgId, Long teacherId, Long roomId, String start, String end) {
        LessonConflictCheckDto dto = new LessonConflictCheckDto();
        dto.setTeacherId(teacherId);
        dto.setRoomId(roomId);
        dto.setStartTimeDate(java.sql.Timestamp.valueOf(start + ":00"));
        dto.setEndTimeDate(java.sql.Timestamp.valueOf(end + ":00"));
        return conflictService.lessonConflictFlagCheck(orgId, dto);
    }

    /**
     * Saves a course row straight through the DAO, bypassing the service. It uses the given org
     * number, a random number and name, type 1 and an optional parent id, and sets no teachers or
     * status.
     */
    private OrgCourse plainCourse(long orgNumber, Long parentId) {
        OrgCourse course = new OrgCourse();
        course.setOrgNumber(orgNumber);
        course.setNumber((long) id());
        course.setName("课" + id());
        course.setCourseType(1);
        course.setParentId(parentId);
        course.setIsDel(0);
        orgCourseDao.save(course);
        return course;
    }

    /**
     * Builds one batchEdit item for an org course, carrying the given modify status.
     */
    private OrgRecommendCourseRequestDto recommend(OrgCourse course, ModifyStatus status) {
        OrgRecommendCourseRequestDto dto = new OrgRecommendCourseRequestDto();
        dto.setCourseId(course.getId());
        dto.setCourseType(CourseType.ORG_COURSE.getCode());
        dto.setModifyStatus(status.getCode());
        return dto;
    }

    @Test
    void recommendedCoursesOfTheOrgAreAddedInOrderAndRemoved() {
        // org() returns the account id. The account number is looked up because the courses here
        // are stored by org number.
        int orgId = (int) org();
        long orgNumber = orgAccountDao.getAccountById(orgId).getNumber();
        OrgCourse first = plainCourse(orgNumber, null);
        OrgCourse second = plainCourse(orgNumber, null);
        // This course sits under a different org number (orgNumber + 1). It is sent in the same
        // batch, but the assertions expect it to be left out of this org's list.
        OrgCourse foreign = plainCourse(orgNumber + 1, null);
        recommendCourseService.batchEdit(Arrays.asList(recommend(first, ModifyStatus.ADDED),
                recommend(second, ModifyStatus.ADDED), recommend(foreign, ModifyStatus.ADDED)), orgId);
        List<OrgRecommendCourse> list = recommendCourseService.getOrgRecommentCourseList(orgId);
        assertEquals(Arrays.asList(first.getId().intValue(), second.getId().intValue()),
                Arrays.asList(list.get(0).getCourseid(), list.get(1).getCourseid()));
        assertEquals(2, list.size());

        // A DELETE item removes only its own course and leaves second in the list.
        recommendCourseService.batchEdit(Collections.singletonList(recommend(first, ModifyStatus.DELETE)), orgId);
        list = recommendCourseService.getOrgRecommentCourseList(orgId);
        assertEquals(Collections.singletonList(second.getId().intValue()), Arrays.asList(list.get(0).getCourseid()));
        assertEquals(1, list.size());
    }

    @Test
    void reorderedRecommendedCoursesTakeTheNextSlotsInTheirNewOrder() {
        int orgId = (int) org();
        long orgNumber = orgAccountDao.getAccountById(orgId).getNumber();
        OrgCourse first = plainCourse(orgNumber, null);
        OrgCourse second = plainCourse(orgNumber, null);
        recommendCourseService.batchEdit(Arrays.asList(recommend(first, ModifyStatus.ADDED),
                recommend(second, ModifyStatus.ADDED)), orgId);
        // Both courses are sent again as UPDATE in reverse order.
        recommendCourseService.batchEdit(Arrays.asList(recommend(second, ModifyStatus.UPDATE),
                recommend(first, ModifyStatus.UPDATE)), orgId);
        List<OrgRecommendCourse> list = recommendCourseService.getOrgRecommentCourseList(orgId);
        // The list is expected highest displayOrder first: second, sent first in the update, has
        // 3, and first has 2.
        assertEquals(Arrays.asList(second.getId().intValue(), first.getId().intValue(), 3, 2), Arrays.asList(
                list.get(0).getCourseid(), list.get(1).getCourseid(), list.get(0).getDisplayOrder(), list.get(1).getDisplayOrder()));
    }

    @Test
    void aClassOfA1v1CourseFollowsItsParentsRuleElseTheOrgDefault() {
        long orgId = org();
        // Parent and class are saved under random org numbers; the rule calls get orgId and the
        // course id.
        OrgCourse parent = plainCourse(id(), null);
        OrgCourse cls = plainCourse(id(), parent.getId());
        // With no rule saved for the parent or the class, the class is expected to get 1.
        assertEquals(1, consumeRuleService.getRuleValueByCourseId(orgId, cls.getId()).intValue());

        // Saving for the parent twice keeps the latest value, 3, and the class resolves to it
        // through its parentId.
        consumeRuleService.saveOfupdate(orgId, parent.getId(), 5);
        consumeRuleService.saveOfupdate(orgId, parent.getId(), 3);
        assertEquals(3, consumeRuleService.getRuleValueByCourseId(orgId, cls.getId()).intValue());
        // Only one entry comes back for the parent and class ids, so the class has no rule row of
        // its own.
        assertEquals(1, consumeRuleService.queryCourseRuleMapByCourseIds(orgId, Arrays.asList(parent.getId(), cls.getId())).size());
    }

    @Test
    void anImportedRowBecomesACourseAndABadPriceIsRefused() {
        long orgId = org();
        // A random suffix keeps the name unique, so the lookup by name below finds this row.
        String name = "导入" + id();
        // validateHeader accepts these headers. Row values follow the same column order: name,
        // price, lesson count and class size.
        List<String> headers = Arrays.asList("课程名称", "价格", "上课次数", "班级人数");
        assertTrue(importCourseService.validateHeader(headers));
        importCourseService.saveSingleData(orgId, null, headers, new Object[] {name, "99.5", "10", "20"}, false);
        OrgCourse course = orgCourseDao.getCoursesByOrgNumberAndNames(orgAccountDao.getAccountById((int) orgId).getNumber().longValue(),
                Collections.singletonList(name), null, null, null, null, null).get(0);
        assertEquals(99.5, course.getPrice());
        assertEquals(10, course.getFreq().intValue());

        // The name differs from the first import, so the refusal comes from the price of "0" and
        // not from a repeated name.
        assertThrows(BussinessException.class, () -> importCourseService.saveSingleData(orgId, null, headers,
                new Object[] {name + "x", "0", "10", "20"}, false));
    }

    @Test
    void theCourseListShowsScheduledAndFinishedLessonsOfEachCourse() {
        long orgId = org();
        OrgCourse course = plainCourse(id(), null);
        // One lesson started two hours ago and ended one hour ago, and the other starts in a day.
        // That gives 2 lessons with 1 finished, and the arrange status is expected to be BEGIN.
        classLesson(orgId, course.getId(), System.currentTimeMillis() - 7_200_000L);
        classLesson(orgId, course.getId(), System.currentTimeMillis() + 86_400_000L);

        CourseListReponseDto dto = courseListService.getCourseList(Collections.singletonList(course), orgId, true, false,
                false, false, false, false, false).get(0);
        assertEquals(2, dto.getLessonCount().intValue());
        assertEquals(1, dto.getLessonFinish().intValue());
        assertEquals(ArrangeStatus.BEGIN.getCode(), dto.getArrageStatus().intValue());
    }
}
