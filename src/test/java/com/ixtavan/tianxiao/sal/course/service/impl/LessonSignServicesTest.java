/*
 * Integration tests on the full Spring context for lesson sign-in and the scheduled sign-in
 * message job, attendance rates, spreading a purchase's paid amount over its lessons, the history
 * sync, course SMS, the multi-lesson student union and the teacher class-hour report with its
 * Excel export. Fixtures come from the org, course, lesson, student and studentLesson helpers, all
 * keyed by random ids so tests stay apart. org() also credits 10 SMS to the new org through
 * buySmsCount before anything is sent. Results are checked through the services, through
 * SentSms.to, which the assertions read as the text sent to a mobile, and through direct
 * JdbcTemplate queries on the tts and yunying tables.
 */
package com.ixtavan.tianxiao.sal.course.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableMap;
import com.ixtavan.tianxiao.consants.UserRole;
import com.ixtavan.tianxiao.constant.LessonType;
import com.ixtavan.tianxiao.constant.SignStatus;
import com.ixtavan.tianxiao.dal.constant.ChargeUnit;
import com.ixtavan.tianxiao.dal.msg.dao.TxSmsCountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentLessonDao;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgClassLesson;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentLesson;
import com.ixtavan.tianxiao.dal.signup.constant.SignupCourseStatus;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupCourseDao;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourse;
import com.ixtavan.tianxiao.dal.user.dao.TeacherDao;
import com.ixtavan.tianxiao.dal.user.dao.UserDao;
import com.ixtavan.tianxiao.dal.user.po.Teacher;
import com.ixtavan.tianxiao.dal.user.po.User;
import com.ixtavan.tianxiao.sal.course.dto.request.TeacherClassHourRequestDto;
import com.ixtavan.tianxiao.sal.course.dto.response.MultiLessonsUnionStudentsResponse;
import com.ixtavan.tianxiao.sal.course.dto.response.TeacherClassHourDto;
import com.ixtavan.tianxiao.sal.course.service.CourseStudentService;
import com.ixtavan.tianxiao.sal.course.service.CourseTeacherService;
import com.ixtavan.tianxiao.sal.course.service.OrgLessonSignService;
import com.ixtavan.tianxiao.sal.course.service.OrgTeacherClassHourService;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.mock.web.MockHttpServletResponse;
import java.io.ByteArrayInputStream;
import com.ixtavan.tianxiao.sal.course.service.OrgSignupCourseLessonService;
import com.ixtavan.tianxiao.sal.course.service.SendSigninMsgService;
import com.ixtavan.tianxiao.sal.course.service.SmsService;
import com.ixtavan.tianxiao.util.SentSms;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.scheduling.config.CronTask;
import org.springframework.scheduling.config.ScheduledTask;
import org.springframework.scheduling.config.ScheduledTaskHolder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Lessons of 055: signing students in and the sign-in message job, attendance, the share of a
 * purchase each lesson consumes, and the course SMS.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class LessonSignServicesTest {

    @Autowired
    private OrgLessonSignService signService;
    @Autowired
    private SendSigninMsgService sendSigninMsgService;
    @Autowired
    private OrgSignupCourseLessonService signupCourseLessonService;
    @Autowired
    private SmsService smsService;
    @Autowired
    private CourseStudentService courseStudentService;
    @Autowired
    private CourseTeacherService courseTeacherService;
    @Autowired
    private OrgTeacherClassHourService classHourService;
    @Autowired
    private TeacherDao teacherDao;
    @Autowired
    private UserDao userDao;
    @Autowired
    private OrgAccountDao orgAccountDao;
    @Autowired
    private OrgInfoDao orgInfoDao;
    @Autowired
    private OrgCourseDao orgCourseDao;
    @Autowired
    private OrgClassLessonDao orgClassLessonDao;
    @Autowired
    private OrgStudentDao orgStudentDao;
    @Autowired
    private OrgStudentLessonDao orgStudentLessonDao;
    @Autowired
    private OrgSignupCourseDao orgSignupCourseDao;
    @Autowired
    private TxSmsCountDao smsCountDao;
    @Autowired
    private JdbcTemplate jdbcTemplate;
    /**
     * Every ScheduledTaskHolder bean is injected, so the cron test can search all registered
     * scheduled tasks for the sign-in job.
     */
    @Autowired
    private List<ScheduledTaskHolder> scheduledTaskHolders;

    /**
     * Random id in [100,000,000, 2,000,000,000). It fits an int, so it serves for int fields and,
     * widened, for long ones.
     */
    private static int id() {
        return ThreadLocalRandom.current().nextInt(100_000_000, 2_000_000_000);
    }

    /**
     * The OrgAccount id is set here rather than generated, and the OrgInfo row is keyed on that
     * same id.
     */
    private long org() {
        OrgAccount account = new OrgAccount();
        account.setId(id());
        account.setNumber(id());
        orgAccountDao.save(account);
        OrgInfo info = new OrgInfo();
        info.setOrgId(account.getId());
        info.setShortName("好学");
        info.setExtension("8");
        orgInfoDao.save(info);
        // Credits 10 SMS to the org through the count DAO.
        smsCountDao.buySmsCount((long) account.getId(), 10);
        return account.getId();
    }

    /**
     * The course is charged by times at 100.0, with courseType 2. Its org and course numbers are
     * random.
     */
    private OrgCourse course(long orgId) {
        OrgCourse course = new OrgCourse();
        course.setOrgNumber((long) id());
        course.setNumber((long) id());
        course.setName("数学");
        course.setPrice(100.0);
        course.setChargeUnit(ChargeUnit.BY_TIMES.getCode());
        course.setIsCourse(1);
        course.setIsClass(1);
        course.setCourseType(2);
        course.setIsDel(0);
        orgCourseDao.save(course);
        return course;
    }

    /**
     * Saves a lesson that starts at the given epoch milliseconds and lasts one hour (3,600,000
     * ms).
     */
    private OrgClassLesson lesson(long orgId, long courseId, int number, long startMillis) {
        OrgClassLesson lesson = new OrgClassLesson();
        lesson.setOrgId(orgId);
        lesson.setCourseId(courseId);
        lesson.setNumber(number);
        lesson.setStartTime(new Date(startMillis));
        lesson.setEndTime(new Date(startMillis + 3_600_000));
        lesson.setDelStatus(0);
        orgClassLessonDao.save(lesson);
        return lesson;
    }

    private OrgStudent student(long orgId) {
        OrgStudent student = new OrgStudent();
        student.setOrgId(orgId);
        student.setUserId((long) id());
        student.setName("小明");
        student.setMobile("1" + id());
        student.setDelStatus(0);
        orgStudentDao.save(student);
        return student;
    }

    /**
     * Books the user into the lesson as a NORMAL lesson of 60 minutes, copying the org, course and
     * lesson ids.
     */
    private OrgStudentLesson studentLesson(long orgId, OrgClassLesson lesson, long userId) {
        OrgStudentLesson studentLesson = new OrgStudentLesson();
        studentLesson.setOrgId(orgId);
        studentLesson.setCourseId(lesson.getCourseId());
        studentLesson.setLessonId(lesson.getId());
        studentLesson.setUserId(userId);
        studentLesson.setLessonType(LessonType.NORMAL.getCode());
        studentLesson.setLessonDuration(60);
        studentLesson.setDelStatus(0);
        orgStudentLessonDao.save(studentLesson);
        return studentLesson;
    }

    /**
     * queryForObject throws if there is no sign row, or more than one, for the lesson and user. So
     * this also checks that exactly one row exists.
     */
    private int status(long lessonId, long userId) {
        return jdbcTemplate.queryForObject("select status from tts.org_lesson_sign where lesson_id = ? and user_id = ?",
                Integer.class, lessonId, userId);
    }

    /**
     * Signing writes the sign row and a change-log entry. The job sends the arrival message and
     * the attendance rate follows the latest status.
     */
    @Test
    void aSignedStudentGetsTheSignInMessageOnceAndAttendanceFollowsTheSign() {
        long orgId = org();
        OrgCourse course = course(orgId);
        // The lesson started two hours ago (7,200,000 ms) and ended an hour ago.
        OrgClassLesson lesson = lesson(orgId, course.getId(), 1, System.currentTimeMillis() - 7_200_000);
        OrgStudent student = student(orgId);
        studentLesson(orgId, lesson, student.getUserId());

        signService.orgStudentLessonBatchFastSign(orgId, 1L, Collections.singletonList(lesson.getId()),
                ImmutableMap.of(student.getUserId(), SignStatus.SIGNED.getCode()));
        // The job is called directly rather than waiting for its schedule.
        sendSigninMsgService.sendSignInMessageTask();
        assertEquals(SignStatus.SIGNED.getCode(), status(lesson.getId(), student.getUserId()));
        assertTrue(SentSms.to(student.getMobile()).contains("到课通知：小明同学"));
        // The event_type 4 change-log entry holds the student's user id as a JSON key with value
        // 1.
        assertTrue(jdbcTemplate.queryForObject("select info from yunying.tx_kexiao_change_log where org_id = ? and event_type = 4",
                String.class, orgId).contains("\"" + student.getUserId() + "\":1"));
        // With its only lesson signed, the student's rate is 100.0.
        assertEquals(100.0, signService.getAttendanceRateOfStudents(orgId, Collections.singletonList(student.getId()))
                .get(student.getId()));
        assertEquals(Collections.emptyList(), signService.getStudentBySignStatus(orgId, lesson.getId()));

        // Signing the same status again and rerunning the job must not send a second arrival
        // message.
        signService.orgStudentLessonBatchFastSign(orgId, 1L, Collections.singletonList(lesson.getId()),
                ImmutableMap.of(student.getUserId(), SignStatus.SIGNED.getCode()));
        sendSigninMsgService.sendSignInMessageTask();
        // split with limit -1 keeps trailing empty pieces, so pieces minus one is the number of
        // occurrences. For example, "x" + marker + "y" splits into 2 pieces, which gives 1.
        assertEquals(1, SentSms.to(student.getMobile()).split("到课通知", -1).length - 1);

        // Changing the sign to LEAVE sends a leave notice and drops the rate to 0.0. The count
        // below shows the sign row was updated, not added.
        signService.orgStudentLessonBatchFastSign(orgId, 1L, Collections.singletonList(lesson.getId()),
                ImmutableMap.of(student.getUserId(), SignStatus.LEAVE.getCode()));
        sendSigninMsgService.sendSignInMessageTask();
        assertTrue(SentSms.to(student.getMobile()).contains("请假通知：小明同学"));
        assertEquals(0.0, signService.getAttendanceRateOfStudents(orgId, Collections.singletonList(student.getId()))
                .get(student.getId()));
        assertEquals(1, jdbcTemplate.queryForObject("select count(1) from tts.org_lesson_sign where lesson_id = ?",
                Integer.class, lesson.getId()).intValue());
    }

    /**
     * The test looks for a CronTask with expression "0 0/1 * * * ?" (second 0 of every minute)
     * whose runnable's toString names sendSignInMessageTask. The |= lets a match in any holder or
     * task pass the test.
     */
    @Test
    void theSignInMessageJobRunsEveryMinuteInTheProgram() {
        boolean scheduled = false;
        for (ScheduledTaskHolder holder : scheduledTaskHolders) {
            for (ScheduledTask task : holder.getScheduledTasks()) {
                scheduled |= task.getTask() instanceof CronTask
                        && "0 0/1 * * * ?".equals(((CronTask) task.getTask()).getExpression())
                        && task.getTask().getRunnable().toString().contains("sendSignInMessageTask");
            }
        }
        assertTrue(scheduled);
    }

    /**
     * Both calls throw IllegalArgumentException: one for a lesson outside the given org, one for a
     * status code of 9. Neither leaves any sign row behind.
     */
    @Test
    void signsAreRefusedForAnotherOrgsLessonOrAnUnknownStatus() {
        long orgId = org();
        OrgClassLesson lesson = lesson(orgId, course(orgId).getId(), 1, System.currentTimeMillis());
        Map<Long, Integer> signed = ImmutableMap.of(5L, SignStatus.SIGNED.getCode());
        assertThrows(IllegalArgumentException.class, () -> signService.orgStudentLessonBatchFastSign(orgId + 1, 1L,
                Collections.singletonList(lesson.getId()), signed));
        assertThrows(IllegalArgumentException.class, () -> signService.orgStudentLessonBatchFastSign(orgId, 1L,
                Collections.singletonList(lesson.getId()), ImmutableMap.of(5L, 9)));
        assertEquals(0, jdbcTemplate.queryForObject("select count(1) from tts.org_lesson_sign where lesson_id = ?",
                Integer.class, lesson.getId()).intValue());
    }

    @Test
    void aBatchSignThatIsRefusedSendsNoSignInMessage() {
        long orgId = org();
        OrgClassLesson lesson = lesson(orgId, course(orgId).getId(), 1, System.currentTimeMillis() - 7_200_000);
        OrgStudent student = student(orgId);
        studentLesson(orgId, lesson, student.getUserId());
        // the second lesson does not exist: nothing is signed, so nothing may be sent
        assertThrows(IllegalArgumentException.class, () -> signService.orgStudentLessonBatchFastSign(orgId, 1L,
                java.util.Arrays.asList(lesson.getId(), (long) id()),
                ImmutableMap.of(student.getUserId(), SignStatus.SIGNED.getCode())));
        // The job runs after the refused batch and must find no arrival message to send.
        sendSigninMsgService.sendSignInMessageTask();
        assertFalse(SentSms.to(student.getMobile()).contains("到课通知"));
    }

    /**
     * The purchase pays 10000 for 3 lessons, but 4 lessons are scheduled. The first three share
     * the paid amount and the fourth is free.
     */
    @Test
    void theLessonsOfAPurchaseShareItsPaidAmountAndLessonsBeyondItAreFree() {
        long orgId = org();
        OrgCourse course = course(orgId);
        OrgStudent student = student(orgId);
        OrgSignupCourse purchase = new OrgSignupCourse();
        purchase.setOrgId(orgId);
        purchase.setUserId(student.getUserId());
        purchase.setSignupPurchaseId((long) id());
        purchase.setOrgCourseId(course.getId());
        purchase.setClassId(course.getId());
        purchase.setPayPrice(10000L);
        purchase.setCount(3);
        purchase.setLessonCount(3);
        purchase.setChargeUnit(ChargeUnit.BY_TIMES.getCode());
        purchase.setStatus(SignupCourseStatus.HAS_PAY.getCode());
        purchase.setIsDel(0);
        orgSignupCourseDao.save(purchase);
        List<OrgStudentLesson> studentLessons = new ArrayList<>();
        List<Long> lessonIds = new ArrayList<>();
        // Four lessons on each of the next four days, numbered 1 to 4, each with a student lesson
        // for the one student.
        for (int i = 1; i <= 4; i++) {
            OrgClassLesson lesson = lesson(orgId, course.getId(), i, System.currentTimeMillis() + i * 86_400_000L);
            studentLessons.add(studentLesson(orgId, lesson, student.getUserId()));
            lessonIds.add(lesson.getId());
        }

        // The save writes one tx_signup_course_lesson row per student lesson. It also updates the
        // passed OrgStudentLesson objects, which the check on the fourth object's lesson type
        // relies on.
        signupCourseLessonService.saveSignupCourseLessons(orgId, course.getId(), studentLessons);
        // Rows are read in lesson id order, which the test takes as the order the lessons were
        // created.
        List<Map<String, Object>> rows = jdbcTemplate.queryForList("select lesson_type, amount from yunying.tx_signup_course_lesson"
                + " where org_id = ? order by lesson_id", orgId);
        assertEquals(4, rows.size());
        long paid = 0;
        for (int i = 0; i < 3; i++) {
            assertEquals(LessonType.NORMAL.getCode(), ((Number) rows.get(i).get("lesson_type")).intValue());
            paid += ((Number) rows.get(i).get("amount")).longValue();
        }
        // The amounts of the three NORMAL rows must add up to exactly the 10000 paid, with nothing
        // lost to the split.
        assertEquals(10000L, paid);
        assertEquals(LessonType.FREE.getCode(), ((Number) rows.get(3).get("lesson_type")).intValue());
        assertEquals(LessonType.FREE.getCode(), studentLessons.get(3).getLessonType().intValue());

        // Deleting the fourth lesson writes an event_type 6 change-log entry that names its lesson
        // id.
        signupCourseLessonService.deleteClassLessons(orgId, lessonIds.subList(3, 4));
        assertTrue(jdbcTemplate.queryForObject("select info from yunying.tx_kexiao_change_log where org_id = ? and event_type = 6",
                String.class, orgId).contains(String.valueOf(lessonIds.get(3))));
    }

    @Test
    void aFreeLessonsRecordTakesTheLessonsNewLength() {
        long orgId = org();
        OrgCourse course = course(orgId);
        OrgClassLesson lesson = lesson(orgId, course.getId(), 1, System.currentTimeMillis());
        OrgStudentLesson studentLesson = studentLesson(orgId, lesson, student(orgId).getUserId());
        signupCourseLessonService.saveSignupCourseLessons(orgId, course.getId(), Collections.singletonList(studentLesson));
        // The student lesson is written back after saveSignupCourseLessons, which may have changed
        // its fields.
        orgStudentLessonDao.update(studentLesson);

        // The end moves to 90 × 60,000 ms after the start. updateLessonDuration then rewrites the
        // stored lesson_duration from 60 to 90.
        lesson.setEndTime(new Date(lesson.getStartTime().getTime() + 90 * 60_000L));
        signupCourseLessonService.updateLessonDuration(orgId, lesson);
        assertEquals(90, jdbcTemplate.queryForObject("select lesson_duration from yunying.tx_signup_course_lesson"
                + " where org_id = ?", Integer.class, orgId).intValue());
    }

    /**
     * Two courses are made, of types 1 and 2, with the student enrolled in both through
     * org_student_course. After the sync, only the type 1 course's lesson has a row.
     */
    @Test
    void theHistorySyncRecomputesTheLessonsOfOneToOneClassesOnly() {
        long orgId = org();
        OrgStudent student = student(orgId);
        List<Long> lessonIds = new ArrayList<>();
        for (int courseType = 1; courseType <= 2; courseType++) {
            OrgCourse course = course(orgId);
            course.setCourseType(courseType);
            // The helper saved courseType 2, so only that field is updated here to give the first
            // course type 1.
            orgCourseDao.update(course, "courseType");
            jdbcTemplate.update("insert into tts.org_student_course (org_id, course_id, student_id) values (?, ?, ?)", orgId,
                    course.getId(), student.getUserId());
            lessonIds.add(studentLesson(orgId, lesson(orgId, course.getId(), 1, System.currentTimeMillis()), student.getUserId())
                    .getLessonId());
        }

        signupCourseLessonService.syncHistoryData(orgId);
        assertEquals(lessonIds.subList(0, 1), jdbcTemplate.queryForList(
                "select lesson_id from yunying.tx_signup_course_lesson where org_id = ?", Long.class, orgId));
    }

    /**
     * sendCourseSms returns the ids it sent to. The random second id matches no student and is
     * left out. Each send sets send to 1 in org_course_sms, and viewSms sets view_status to 1.
     */
    @Test
    void theCourseSmsGivesEachStudentALinkAndCountsTheSend() {
        long orgId = org();
        OrgCourse course = course(orgId);
        OrgStudent student = student(orgId);

        List<Long> sent = smsService.sendCourseSms(orgId, course.getId(), UserRole.STUDENT.getRole(),
                java.util.Arrays.asList(student.getId(), (long) id()));
        assertEquals(Collections.singletonList(student.getId()), sent);
        assertTrue(SentSms.to(student.getMobile()).contains("数学"));
        assertEquals(1, jdbcTemplate.queryForObject("select send from tts.org_course_sms where org_id = ? and user_id = ?",
                Integer.class, orgId, student.getUserId()).intValue());

        smsService.viewSms(orgId, course.getId(), student.getUserId(), UserRole.STUDENT.getRole());
        assertEquals(1, jdbcTemplate.queryForObject("select view_status from tts.org_course_sms where org_id = ? and user_id = ?",
                Integer.class, orgId, student.getUserId()).intValue());
    }

    /**
     * The student booked into both lessons is in all of them; the one booked only into the second
     * is in part of them.
     */
    @Test
    void studentsInAllChosenLessonsAreToldApartFromThoseInSome() {
        long orgId = org();
        OrgCourse course = course(orgId);
        OrgClassLesson first = lesson(orgId, course.getId(), 1, System.currentTimeMillis());
        OrgClassLesson second = lesson(orgId, course.getId(), 2, System.currentTimeMillis() + 86_400_000L);
        OrgStudent both = student(orgId);
        OrgStudent one = student(orgId);
        studentLesson(orgId, first, both.getUserId());
        studentLesson(orgId, second, both.getUserId());
        studentLesson(orgId, second, one.getUserId());

        MultiLessonsUnionStudentsResponse response = courseStudentService.multiLessonUnionStudents(orgId, course.getId(),
                java.util.Arrays.asList(second.getId(), first.getId()));
        assertEquals(Collections.singletonList(both.getId()), response.getStudentsInAllLessons());
        assertEquals(Collections.singletonList(one.getId()), response.getStudentsInPartLessons());
        // The indexes are the lesson numbers 1 and 2 in ascending order, although the ids were
        // passed second lesson first.
        assertEquals(java.util.Arrays.asList(1, 2), response.getIndexes());
    }

    /**
     * Lesson i gets 3 - i students, so 2 students in lesson 1 and 1 in lesson 2. Lesson 1's
     * students are SIGNED and lesson 2's are on LEAVE, which gives 2 lessons, 2 × 60 = 120 minutes
     * and 2 signs.
     */
    @Test
    void theTeacherPayReportCountsConsumedLessonsMinutesAndSignsAndExportsFormulas() throws Exception {
        long orgId = org();
        OrgCourse course = course(orgId);
        User user = new User();
        user.setNumber((long) id());
        userDao.save(user);
        Teacher teacher = new Teacher();
        teacher.setUserId(user.getId());
        teacher.setOrgId(orgId);
        teacher.setRealName("王老师");
        teacherDao.save(teacher);
        // The lessons start 2 and 4 hours after this point and end an hour later, so both fall
        // inside the requested range from yesterday to now.
        long yesterday = System.currentTimeMillis() - 86_400_000L;
        Map<Long, Integer> statuses = new java.util.LinkedHashMap<>();
        for (int i = 1; i <= 2; i++) {
            OrgClassLesson lesson = lesson(orgId, course.getId(), i, yesterday + i * 7_200_000L);
            courseTeacherService.addTeacherToLesson(orgId, course.getId(), lesson.getId(), Collections.singletonList(user.getId()));
            for (int s = 0; s < 3 - i; s++) {
                OrgStudentLesson studentLesson = studentLesson(orgId, lesson, id());
                // kexiao_status is set to 1 straight in the table for each student lesson before
                // it is signed.
                jdbcTemplate.update("update tts.org_student_lesson set kexiao_status = 1 where id = ?", studentLesson.getId());
                statuses.put(studentLesson.getUserId(), i == 1 ? SignStatus.SIGNED.getCode() : SignStatus.LEAVE.getCode());
                signService.orgStudentLessonBatchFastSign(orgId, 1L, Collections.singletonList(lesson.getId()),
                        ImmutableMap.of(studentLesson.getUserId(), statuses.get(studentLesson.getUserId())));
            }
        }
        TeacherClassHourRequestDto request = new TeacherClassHourRequestDto();
        request.setStartTime(yesterday);
        request.setEndTime(System.currentTimeMillis());

        List<TeacherClassHourDto> list = classHourService.queryTeacherClassHourList(orgId, request, null);
        assertEquals(1, list.size());
        assertEquals("王老师", list.get(0).getTeacherName());
        assertEquals(2, list.get(0).getLessonCount().intValue());
        assertEquals(120, list.get(0).getMinutes().intValue());
        assertEquals(2, list.get(0).getSignCount().intValue());

        MockHttpServletResponse response = new MockHttpServletResponse();
        classHourService.export(response, orgId, new Date(), classHourService.exportTeacherClassHoursData(orgId, request));
        // export writes an xlsx workbook into the mock response, and POI reads it back from the
        // response bytes.
        try (XSSFWorkbook book = new XSSFWorkbook(new ByteArrayInputStream(response.getContentAsByteArray()))) {
            // getRow(3) is 0-based, meaning the sheet's fourth row, which is why the formula
            // refers to row 4.
            Row row = book.getSheet("汇总").getRow(3);
            assertEquals("王老师", row.getCell(0).getStringCellValue());
            assertEquals(2, (int) row.getCell(2).getNumericCellValue());
            // 3 matches the 2 + 1 student lessons made, and the next cell's 2 matches the signed
            // ones.
            assertEquals(3, (int) row.getCell(4).getNumericCellValue());
            assertEquals(2, (int) row.getCell(5).getNumericCellValue());
            assertEquals("I4*C4", row.getCell(9).getCellFormula());
            // getLastRowNum is 0-based, so 2 means the detail sheet has three rows.
            assertEquals(2, book.getSheet("老师详情").getLastRowNum());
        }
    }
}
