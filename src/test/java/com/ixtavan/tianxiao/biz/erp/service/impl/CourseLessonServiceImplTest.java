/*
 * Integration tests of lesson scheduling and 1v1 classes: helpers insert courses, students and
 * requests with fixed 09:00–10:30 weekly slots on days "1,3", and the tests call
 * CourseLessonService and CourseClassService and then read tts.org_class_lesson and cdb.org_course
 * back with JdbcTemplate. Every schedule starts from Monday 2030-01-07, so lesson dates and
 * clashes can be traced by hand. The asserts cover the lessons' times and numbers, teacher and
 * room conflicts, course colours, the sign-in list, lesson details, refused requests, and 1v1
 * class names that follow the student's name.
 */
package com.ixtavan.tianxiao.biz.erp.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.biz.erp.dto.request.AddCourseLessonRequestDtoForPC;
import com.ixtavan.tianxiao.biz.erp.dto.request.ListLessonsRequestDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.LessonTimeTableResponseDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.LessonConflictCheckListDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.schedule.LessonScheduleInfoDto;
import com.ixtavan.tianxiao.biz.erp.enums.RepeatUnit;
import com.ixtavan.tianxiao.biz.erp.service.CourseClassService;
import com.ixtavan.tianxiao.biz.erp.service.CourseLessonService;
import com.ixtavan.tianxiao.constants.org.BizConf;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentCourse;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.course.dto.request.LessonConflictCheckDto;
import com.ixtavan.tianxiao.sal.course.enums.LessonConflictEnum;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/** Scheduling the lessons of a course (024), the lesson lists, the teacher/room conflict check, a lesson's detail, the classes of 1v1 courses. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class CourseLessonServiceImplTest {

    @Autowired
    private CourseLessonService courseLessonService;
    @Autowired
    private CourseClassService courseClassService;
    @Autowired
    private OrgStudentDao orgStudentDao;
    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Random id in [100_000_000, 2_000_000_000), used for orgs, teachers, rooms and courses so
     * that runs sharing a database do not overlap.
     */
    private static long id() {
        return ThreadLocalRandom.current().nextInt(100_000_000, 2_000_000_000);
    }

    /**
     * Parses in the JVM's default time zone, the same zone used when these Dates are compared with
     * the stored lesson times.
     */
    private static Date at(String time) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time);
    }

    /**
     * Inserts a live course named "钢琴" with charge unit 1 and arrange_lesson 0; tests use (2, 1)
     * for a class course and (1, 0) for a one-to-one course.
     */
    private long course(int courseType, int isClass) {
        long courseId = id();
        jdbcTemplate.update("insert into cdb.org_course(id, org_number, number, name, charge_unit, course_type,"
                + " is_course, is_class, isdel, arrange_lesson) values (?, ?, ?, '钢琴', 1, ?, 1, ?, 0, 0)",
                courseId, id(), id(), courseType, isClass);
        return courseId;
    }

    /** A student of the course; gives the student id. */
    private long student(long orgId, long courseId) {
        // Saves the student through the DAO and enrols the user in the course; the value returned
        // is the student row id, not the user id.
        long userId = id();
        OrgStudent student = new OrgStudent();
        student.setOrgId(orgId);
        student.setUserId(userId);
        student.setName("小红");
        student.setDelStatus(0);
        orgStudentDao.save(student);
        jdbcTemplate.update("insert into tts.org_student_course(org_id, course_id, student_id, status) values (?, ?, ?, 0)",
                orgId, courseId, userId);
        return student.getId();
    }

    /**
     * Four weekly lessons from 09:00 to 10:30 on week days "1" and "3"; tests change the name,
     * times or week days to trigger each case.
     */
    private AddCourseLessonRequestDtoForPC request(long courseId, long teacherId, long roomId, String name) {
        AddCourseLessonRequestDtoForPC dto = new AddCourseLessonRequestDtoForPC();
        dto.setCourseId(courseId);
        dto.setLessonName(name);
        dto.setStartTime("09:00");
        dto.setEndTime("10:30");
        dto.setTeacherId(teacherId);
        dto.setRoomId(roomId);
        dto.setRepeatUnit(RepeatUnit.WEEK.getCode());
        dto.setRepeatCount(4);
        dto.setWeekDays("1,3");
        return dto;
    }

    private LessonConflictCheckDto check(Long lessonId, long teacherId, long roomId, String start, String end)
            throws Exception {
        LessonConflictCheckDto dto = new LessonConflictCheckDto();
        dto.setLessonId(lessonId);
        dto.setTeacherId(teacherId);
        dto.setRoomId(roomId);
        dto.setStartTimeDate(at(start));
        dto.setEndTimeDate(at(end));
        return dto;
    }

    /**
     * Counts the entries under "data" in a conflict map; a missing or null entry counts as 0.
     */
    private static int conflicts(Map<String, Object> conflict) {
        return conflict.get("data") == null ? 0 : ((List<?>) conflict.get("data")).size();
    }

    @Test
    void weeklyLessonsAreScheduledAndAClashingTeacherOrRoomIsReported() throws Exception {
        long orgId = id();
        long teacherId = id();
        long roomId = id();
        long course = course(2, 1);
        // 2030-01-07 is a Monday: Mondays and Wednesdays, four lessons
        AddCourseLessonRequestDtoForPC request = request(course, teacherId, roomId, "第一课");
        request.setStudentIds(String.valueOf(student(orgId, course)));
        courseLessonService.addClassLessonsForPC(orgId, at("2030-01-07 00:00"), null, request);

        List<Map<String, Object>> lessons = jdbcTemplate.queryForList("select id, start_time, end_time, number"
                + " from tts.org_class_lesson where course_id = ? order by start_time", course);
        assertEquals(4, lessons.size());
        String[] days = { "2030-01-07", "2030-01-09", "2030-01-14", "2030-01-16" };
        for (int i = 0; i < 4; i++) {
            assertEquals(at(days[i] + " 09:00"), lessons.get(i).get("start_time"));
            assertEquals(at(days[i] + " 10:30"), lessons.get(i).get("end_time"));
            assertEquals(i + 1, ((Number) lessons.get(i).get("number")).intValue());
        }
        assertEquals(4, jdbcTemplate.queryForObject("select count(1) from tts.org_student_lesson where course_id = ?",
                Integer.class, course).intValue());

        // another lesson at 10:00 on the Wednesday clashes with the teacher and the room
        LessonConflictCheckListDto clash = courseLessonService.lessonConflictCheck(orgId,
                check(null, teacherId, roomId, "2030-01-09 10:00", "2030-01-09 11:00"));
        assertEquals(1, conflicts(clash.getTeacherConflict()));
        assertEquals(1, conflicts(clash.getRoomConflict()));

        // the same time for another teacher and room, a later time, or the lesson itself: no clash
        assertEquals(0, conflicts(courseLessonService.lessonConflictCheck(orgId,
                check(null, id(), id(), "2030-01-09 10:00", "2030-01-09 11:00")).getTeacherConflict()));
        // A lesson starting at 11:00 begins after the 10:30 end, so no clash is found.
        assertEquals(0, conflicts(courseLessonService.lessonConflictCheck(orgId,
                check(null, teacherId, roomId, "2030-01-09 11:00", "2030-01-09 12:00")).getRoomConflict()));
        Long wednesday = ((Number) lessons.get(1).get("id")).longValue();
        // Passing the Wednesday lesson's own id leaves it out of the check, so its own slot is no
        // clash.
        assertEquals(0, conflicts(courseLessonService.lessonConflictCheck(orgId,
                check(wednesday, teacherId, roomId, "2030-01-09 10:00", "2030-01-09 11:00")).getTeacherConflict()));
    }

    @Test
    void theLessonsOfCoursesWithoutAColourAreListedAndTheCoursesGivenOne() throws Exception {
        long orgId = id();
        long listed = course(2, 1);
        long timeTable = course(2, 1);
        jdbcTemplate.update("insert into yunying.org_account (id, number) values (?, ?)", orgId, orgId);
        jdbcTemplate.update("update cdb.org_course set org_number = ? where id in (?, ?)", orgId, listed, timeTable);
        courseLessonService.addClassLessonsForPC(orgId, at("2030-01-07 00:00"), null, request(listed, id(), id(), "一"));
        courseLessonService.addClassLessonsForPC(orgId, at("2030-01-07 00:00"), null, request(timeTable, id(), id(), "二"));
        String color = "select color from cdb.org_course where id = ?";

        ListLessonsRequestDto req = new ListLessonsRequestDto();
        req.setCourseId(listed);
        // After the lesson list, the listed course holds a colour beginning with "#" that it did
        // not have when inserted.
        assertEquals(4, courseLessonService.listLessons(orgId, req, false).getList().size());
        assertTrue(jdbcTemplate.queryForObject(color, String.class, listed).startsWith("#"));
        req.setCourseId(timeTable);
        // The time table covers 2030-01-07 to 2030-02-01, which holds all four lessons, and its
        // entries carry the course's stored colour.
        req.setStartTime(at("2030-01-07 00:00").getTime());
        req.setEndTime(at("2030-02-01 00:00").getTime());
        List<LessonTimeTableResponseDto> table = courseLessonService.queryTimeTable(orgId, req);
        assertEquals(4, table.size());
        assertEquals(jdbcTemplate.queryForObject(color, String.class, timeTable), table.get(0).getCourseColor());
    }

    @Test
    void theSignInListOfADeletedCourseIsEmpty() throws Exception {
        long orgId = id();
        long live = course(2, 1);
        long deleted = course(2, 1);
        jdbcTemplate.update("insert into yunying.org_account (id, number) values (?, ?)", orgId, orgId);
        jdbcTemplate.update("update cdb.org_course set org_number = ? where id in (?, ?)", orgId, live, deleted);
        courseLessonService.addClassLessonsForPC(orgId, at("2030-01-07 00:00"), null, request(live, id(), id(), "一"));
        jdbcTemplate.update("update cdb.org_course set isdel = 1 where id = ?", deleted);

        ListLessonsRequestDto req = new ListLessonsRequestDto();
        req.setCourseId(live);
        assertEquals(4, courseLessonService.listSignInLessons(orgId, req).getList().size());
        req.setCourseId(deleted);
        assertEquals(0, courseLessonService.listSignInLessons(orgId, req).getList().size());
    }

    @Test
    void anOrgsLessonDetailShowsItsTimeAndWhetherItClashes() throws Exception {
        long orgId = id();
        long teacherId = id();
        long first = course(2, 1);
        long second = course(2, 1);
        courseLessonService.addClassLessonsForPC(orgId, at("2030-01-07 00:00"), null, request(first, teacherId, id(), "一"));
        AddCourseLessonRequestDtoForPC clash = request(second, teacherId, id(), "二");
        clash.setStartTime("10:00");
        clash.setEndTime("11:00");
        courseLessonService.addClassLessonsForPC(orgId, at("2030-01-07 00:00"), null, clash);
        String sql = "select id from tts.org_class_lesson where course_id = ? order by start_time limit 1";

        LessonScheduleInfoDto detail = courseLessonService.lessonDetail(orgId, jdbcTemplate.queryForObject(sql, Long.class, first));
        assertEquals(at("2030-01-07 09:00").getTime(), detail.getStartTime().longValue());
        // The clash with the other course is reported as a teacher conflict, since the rooms
        // differ.
        assertEquals(LessonConflictEnum.TEACHER.getCode(), detail.getConflictInfo().getConflictType());
        detail = courseLessonService.lessonDetail(orgId, jdbcTemplate.queryForObject(sql, Long.class, second));
        assertEquals(at("2030-01-07 11:00").getTime(), detail.getEndTime().longValue());
        assertEquals(BizConf.TRUE.intValue(), detail.getIsConflict());
    }

    @Test
    void schedulingIsRefusedForAOneToOneCourseOrATooLongName() throws Exception {
        long orgId = id();
        long oneToOne = course(1, 0);
        assertThrows(BussinessException.class, () -> courseLessonService.addClassLessonsForPC(orgId,
                at("2030-01-07 00:00"), null, request(oneToOne, id(), id(), "一对一")));
        long course = course(2, 1);
        assertThrows(IllegalArgumentException.class, () -> courseLessonService.addClassLessonsForPC(orgId,
                at("2030-01-07 00:00"), null, request(course, id(), id(), "一二三四五六七八九十一二三四五六七八九十一")));
        assertEquals(0, jdbcTemplate.queryForObject("select count(1) from tts.org_class_lesson where course_id in (?, ?)",
                Integer.class, oneToOne, course).intValue());
    }

    @Test
    void weekDaysOutsideMondayToSundayAreRefusedAtOnce() throws Exception {
        AddCourseLessonRequestDtoForPC request = request(course(2, 1), id(), id(), "周日");
        request.setWeekDays("0");
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertThrows(IllegalArgumentException.class,
                () -> courseLessonService.addClassLessonsForPC(id(), at("2030-01-07 00:00"), null, request)));
    }

    @Test
    void eachStudentOfAOneToOneCourseGetsAClassNamedAfterThem() {
        long orgId = id();
        long course = course(1, 0);
        OrgStudent student = orgStudentDao.getById(student(orgId, id()));
        OrgStudentCourse first = courseClassService.createClassFor1V1(orgId, null, course, student.getUserId(), 1, 10);
        assertEquals(course, first.getRealCourseId().longValue());
        Map<String, Object> cls = jdbcTemplate.queryForMap("select name, parent_id, is_class, is_course"
                + " from cdb.org_course where id = ?", first.getCourseId());
        // The class is named course name, "-", then student name; its parent_id is the course, and
        // is_class minus is_course being 1 means it is a class and not a course.
        assertEquals("钢琴-小红", cls.get("name"));
        assertEquals(course, ((Number) cls.get("parent_id")).longValue());
        assertEquals(1, ((Number) cls.get("is_class")).intValue() - ((Number) cls.get("is_course")).intValue());
        // a second import of the student keeps the class; a new name renames it
        assertEquals(first.getCourseId(), courseClassService.createClassFor1V1(orgId, null, course,
                student.getUserId(), 1, 20).getCourseId());
        student.setName("小兰");
        orgStudentDao.update(student, "name");
        // After the student's name is saved as "小兰", this call renames the class to "钢琴-小兰".
        courseClassService.synClass1v1NameForStudentNameChange(orgId, student.getUserId());
        assertEquals("钢琴-小兰", jdbcTemplate.queryForObject("select name from cdb.org_course where id = ?",
                String.class, first.getCourseId()));
        // only a 1v1 course has classes per student
        assertThrows(BussinessException.class, () -> courseClassService.createClassFor1V1(orgId, null,
                course(2, 1), student.getUserId(), 1, 10));
    }
}
