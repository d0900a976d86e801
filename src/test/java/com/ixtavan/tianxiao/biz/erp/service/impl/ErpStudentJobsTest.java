/*
 * Spring Boot integration tests that drive the ERP student services against a real database and
 * Redis. Each test seeds its own org, courses, lessons and students with direct SQL through
 * JdbcTemplate, calls a service, and then checks the returned objects, table rows or the text of
 * an outgoing SMS. The CSV import tests run in two background phases, uploadStudent and then
 * saveStudents. They poll the task status, table rows and a per-org Redis key between the phases,
 * so the order of these waits matters. Ids and mobiles are drawn at random from wide ranges, and
 * the org id is put in TianxiaoPCContext before each upload.
 */
package com.ixtavan.tianxiao.biz.erp.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.Await;
import com.ixtavan.tianxiao.biz.erp.assignment.AssignmentService;
import com.ixtavan.tianxiao.biz.erp.dto.AssignmentClassInfoDto;
import com.ixtavan.tianxiao.biz.erp.dto.AssignmentPublishDto;
import com.ixtavan.tianxiao.biz.erp.dto.AssignmentStudentInfoDto;
import com.ixtavan.tianxiao.biz.erp.dto.UserInfoDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.studentCenter.LessonCommentFeed;
import com.ixtavan.tianxiao.biz.erp.dto.response.studentCenter.SystemDefaultFeed;
import com.ixtavan.tianxiao.biz.erp.dto.response.studentCenter.UCStudentFeed;
import com.ixtavan.tianxiao.biz.erp.dto.request.UserSmsRequestDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.CourseSmsListDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.UserSmsResponseDto;
import com.ixtavan.tianxiao.biz.erp.service.ErpCourseSmsService;
import com.ixtavan.tianxiao.biz.erp.service.ErpLessonCommentService;
import com.ixtavan.tianxiao.biz.erp.service.ErpStudentCenterService;
import com.ixtavan.tianxiao.biz.erp.service.ErpStudentService;
import com.ixtavan.tianxiao.biz.erp.service.ErpUploadService;
import com.ixtavan.tianxiao.biz.erp.service.SendMessageService;
import com.ixtavan.tianxiao.biz.erp.service.UCStudentService;
import com.ixtavan.tianxiao.biz.erp.teacherCenter.service.ErpTeacherCenterService;
import com.ixtavan.tianxiao.biz.erp.vo.ImportStudent;
import com.ixtavan.tianxiao.dto.PersonBaseDto;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.filter.TianxiaoPCContext;
import com.ixtavan.tianxiao.sal.comment.dto.CommentAuditDto;
import com.ixtavan.tianxiao.sal.elastic.service.StudentDataImportService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.web.client.RestTemplate;

/**
 * A random port starts the full web application context, so every autowired bean below is the
 * running implementation.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ErpStudentJobsTest {

    @Autowired
    private ErpUploadService uploadService;
    @Autowired
    private ErpLessonCommentService lessonCommentService;
    @Autowired
    private ErpStudentCenterService studentCenterService;
    @Autowired
    private UCStudentService ucStudentService;
    @Autowired
    private AssignmentService assignmentService;
    /**
     * The qualifier selects the bean named erpSendMessageServiceImpl among the SendMessageService
     * beans.
     */
    @Autowired
    @Qualifier("erpSendMessageServiceImpl")
    private SendMessageService sendMessageService;
    @Autowired
    private ErpTeacherCenterService teacherCenterService;
    @Autowired
    private ErpCourseSmsService courseSmsService;
    @Autowired
    private ErpStudentService erpStudentService;
    @Autowired
    private StudentDataImportService studentDataImportService;
    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private StringRedisTemplate redis;

    /**
     * Header row the upload expects. Its columns are student name, student mobile, class course
     * name, remaining lessons in hours, remaining lessons in minutes, the lesson to start
     * scheduling from, and the amount received. A file with a different first line is rejected, as
     * uploadRejectsFileNotMadeFromTheTemplate shows.
     */
    private static final String HEADER = "学员姓名,学员手机号,班课课程名称,剩余总课次（小时）,剩余总课次（分钟）,从第几节课开始排课,实收金额\n";

    @Test
    void importStudentsSavesValidRowsAndReportsBadOnes() throws Exception {
        long orgId = newOrg();
        // The course name carries orgId % 1000 so that the CSV rows can name it; for example, org
        // 123456789 gives 钢琴A789.
        long courseId = newCourse(orgId, "钢琴A" + orgId % 1000);
        String good = mobile();
        // Three rows: one valid, one with a five-digit mobile, and one naming a class that does
        // not exist for this org. The minute and start columns are left empty, hours are 10 and
        // the amount is 100.
        String csv = HEADER + "张三," + good + ",钢琴A" + orgId % 1000 + ",10,,,100\n"
            + "李四,12345,钢琴A" + orgId % 1000 + ",10,,,100\n"
            + "王五," + mobile() + ",没有这个班,10,,,100\n";
        // The upload call takes no org id, so the org is placed in TianxiaoPCContext first.
        TianxiaoPCContext.setOrgId((int) orgId);
        String taskId = uploadService.uploadStudent(new MockMultipartFile("file", "students.csv", "text/csv",
            csv.getBytes(StandardCharsets.UTF_8)));
        // Parsing finishes in the background: status "1" in the task map marks it done, and
        // validDataSize counts the rows that passed.
        Await.until(() -> "1".equals(uploadService.getTaskStatus(taskId).get("status")), 10);
        assertEquals("1", uploadService.getTaskStatus(taskId).get("validDataSize"));
        List<ImportStudent> invalid = uploadService.getInValidStudentList(taskId);
        assertEquals(2, invalid.size());
        // Each bad row keeps its own reason: the short mobile names the mobile column, and the
        // unknown class is reported as not existing in the system.
        assertTrue(invalid.stream().anyMatch(s -> s.getErrReason().contains("【学员手机号】")));
        assertTrue(invalid.stream().anyMatch(s -> s.getErrReason().contains("在系统不存在")));

        uploadService.saveStudents(taskId);
        // Saving also runs in the background, so the test waits for the course row and then for
        // the org's upload key to leave Redis before reading anything else.
        Await.until(() -> count("select count(*) from tts.org_student_course where course_id = ? and student_mobile = ?", courseId, good) == 1, 10);
        Await.until(() -> !redis.hasKey("TX#ERP#UPLOAD_TASK#" + orgId), 10);
        // count is reused to read a plain column: lesson_count must equal the 10 hours given in
        // the CSV.
        assertEquals(10, count("select lesson_count from tts.org_student_course where course_id = ?", courseId));
        // Importing also creates the org-level student record for the same mobile.
        assertEquals(1, count("select count(*) from yunying.org_students where org_id = ? and mobile = ?", orgId, good));

        // the same file again: the student is already in the class, so the row ends in the invalid list
        String again = uploadService.uploadStudent(new MockMultipartFile("file", "s.csv", "text/csv",
            (HEADER + "张三," + good + ",钢琴A" + orgId % 1000 + ",10,,,100\n").getBytes(StandardCharsets.UTF_8)));
        Await.until(() -> "1".equals(uploadService.getTaskStatus(again).get("status")), 10);
        uploadService.saveStudents(again);
        // A duplicate is found only while saving, so the invalid list is polled after saveStudents
        // instead of being read after parsing.
        Await.until(() -> uploadService.getInValidStudentList(again).size() == 1, 10);
        assertEquals("系统中该课程已有该学员，无法导入", uploadService.getInValidStudentList(again).get(0).getErrReason());
    }

    @Test
    void importIntoACourseChargedByAnotherUnitSchedulesTheUpcomingLessons() throws Exception {
        long orgId = newOrg();
        String name = "绘画" + orgId % 1000;
        long courseId = newCourse(orgId, name);
        // charge_unit -1 replaces the 1 that newCourse writes, which sends the import down the
        // path that books the course's upcoming lessons for the student.
        jdbc.update("update cdb.org_course set charge_unit = -1 where id = ?", courseId);
        String lesson = "insert into tts.org_class_lesson (id, org_id, course_id, number, start_time, end_time, del_status) values (?, ?, ?, ?, ?, ?, 0)";
        long now = System.currentTimeMillis();
        // Two lessons, one and two days ahead, each one hour long: 86,400,000 ms is a day and
        // 90,000,000 is a day plus an hour.
        jdbc.update(lesson, newId(), orgId, courseId, 1, new Date(now + 86_400_000), new Date(now + 90_000_000));
        jdbc.update(lesson, newId(), orgId, courseId, 2, new Date(now + 172_800_000), new Date(now + 176_400_000));
        TianxiaoPCContext.setOrgId((int) orgId);
        String taskId = uploadService.uploadStudent(new MockMultipartFile("file", "s.csv", "text/csv",
            (HEADER + "赵六," + mobile() + "," + name + ",10,,,100\n").getBytes(StandardCharsets.UTF_8)));
        Await.until(() -> "1".equals(uploadService.getTaskStatus(taskId).get("status")), 10);

        uploadService.saveStudents(taskId);
        Await.until(() -> count("select count(*) from tts.org_student_course where course_id = ?", courseId) == 1, 10);
        Await.until(() -> !redis.hasKey("TX#ERP#UPLOAD_TASK#" + orgId), 10);
        assertTrue(uploadService.getInValidStudentList(taskId).isEmpty());
        // Both future lessons now have a student-lesson row for the imported student.
        assertEquals(2, count("select count(*) from tts.org_student_lesson where course_id = ?", courseId));
    }

    @Test
    void uploadRejectsFileNotMadeFromTheTemplate() {
        TianxiaoPCContext.setOrgId((int) newOrg());
        // The header differs from HEADER, so the upload fails at once with a BussinessException
        // instead of returning a task id.
        BussinessException e = assertThrows(BussinessException.class, () -> uploadService.uploadStudent(
            new MockMultipartFile("file", "x.csv", "text/csv", "姓名,手机\n张三,13900000000\n".getBytes(StandardCharsets.UTF_8))));
        assertTrue(e.getMessage().contains("请使用系统模板"));
    }

    @Test
    void lessonCommentReminderReachesStudentBySms() {
        long orgId = newOrg();
        long courseId = newCourse(orgId, "书法");
        // orgId + 7 gives a teacher user id tied to the org without another random draw; the
        // course notice test reuses the same offset.
        long teacherUserId = orgId + 7;
        jdbc.update("insert into cdb.teacher (user_id, org_id, real_name, mobile) values (?, ?, ?, ?)", teacherUserId, orgId, "王老师", mobile());
        long lessonId = newId();
        // The lesson ended an hour ago, so it is already over when the reminder is sent.
        jdbc.update("insert into tts.org_class_lesson (id, org_id, course_id, number, name, start_time, end_time, del_status)"
            + " values (?, ?, ?, 1, '第1节', now() - interval 2 hour, now() - interval 1 hour, 0)", lessonId, orgId, courseId);
        String mobile = mobile();
        long userId = addStudent(orgId, "小明", mobile);
        jdbc.update("insert into tts.org_student_lesson (org_id, course_id, lesson_id, student_id, del_status) values (?, ?, ?, ?, 0)",
            orgId, courseId, lessonId, userId);

        // While no teacher is linked to the lesson, sending the reminder throws.
        assertThrows(BussinessException.class, () -> lessonCommentService.sendStudentSms(orgId, lessonId));

        jdbc.update("insert into tts.org_teacher_lesson (org_id, course_id, lesson_id, teacher_id, del_status) values (?, ?, ?, ?, 0)",
            orgId, courseId, lessonId, teacherUserId);
        lessonCommentService.sendStudentSms(orgId, lessonId);
        // The text sent to the student's mobile is read over HTTP from a separate local service,
        // and it must name the teacher.
        String sent = new RestTemplate().getForObject("http://localhost:18080/sms/sent?mobile=" + mobile, String.class);
        assertTrue(sent.contains("王老师"), sent);
        // send is read through count, and 1 records that the reminder went to this student.
        assertEquals(1, count("select send from tts.org_lesson_comment_sms where lesson_id = ? and user_id = ?", lessonId, userId));

        // the student rates the lesson: the teacher centre lists the student as commented, not yet replied to
        jdbc.update("insert into tts.org_lesson_comment (org_id, course_id, lesson_id, from_id, to_id, user_role, score, content, is_system)"
            + " values (?, ?, ?, ?, ?, 2, 400, '很好', 0)", orgId, courseId, lessonId, userId, teacherUserId);
        List<CommentAuditDto> commented = teacherCenterService.getTeacherComment(orgId, lessonId, false, 2, null);
        assertEquals(1, commented.get(0).getCommentCount());
        // The true flag asks for replied comments; no reply row exists, so this list is empty.
        assertTrue(teacherCenterService.getTeacherComment(orgId, lessonId, true, null, null).isEmpty());
        // getCommentList takes the teacher, the student and the role, and returns the inserted
        // content.
        assertEquals("很好", teacherCenterService.getCommentList(teacherUserId, userId, 2).get(0).getCommentInfo().getContent());
    }

    @Test
    void courseNoticeListCountsSentAndViewedPerRole() {
        long orgId = newOrg();
        long courseId = newCourse(orgId, "围棋");
        jdbc.update("insert into tts.org_class_lesson (id, org_id, course_id, number, start_time, end_time, del_status)"
            + " values (?, ?, ?, 1, now(), now() + interval 1 hour, 0)", newId(), orgId, courseId);
        long userId = addStudent(orgId, "小兰", mobile());
        // Two SMS rows: the student (role 2) has send 2 and has viewed, and the teacher id orgId +
        // 7 (role 0) has send 1 and has not viewed.
        jdbc.update("insert into tts.org_course_sms (org_id, course_id, user_id, user_role, send, view_status) values (?, ?, ?, 2, 2, 1), (?, ?, ?, 0, 1, 0)",
            orgId, courseId, userId, orgId, courseId, orgId + 7);
        long now = System.currentTimeMillis();
        // The window runs from one day before now to one day after, which covers the lesson
        // created at now().
        CourseSmsListDto course = courseSmsService.getCourseList(orgId, new Date(now - 86_400_000), new Date(now + 86_400_000), null, new PageDto()).get(0);
        // The expected order is lessons, students messaged, students who viewed, teachers messaged
        // and teachers who viewed. The student counts as messaged even though its send value is 2.
        assertEquals(Arrays.asList(1, 1, 1, 1, 0), Arrays.asList(course.getLessonCount(), course.getSmsStudent(), course.getViewStudent(),
            course.getSmsTeacher(), course.getViewTeacher()));
        UserSmsRequestDto request = new UserSmsRequestDto();
        request.setCourseId(courseId);
        request.setUserRole(2);
        List<UserSmsResponseDto> receivers = courseSmsService.getCourseSmsViewList(orgId, request);
        assertEquals("小兰", receivers.get(0).getName());
        // The receiver list reports the stored send value as it is, here 2.
        assertEquals(2, receivers.get(0).getSend());
    }

    @Test
    void studentCentreShowsStudentAndWelcomeFeed() {
        long orgId = newOrg();
        long userId = addStudent(orgId, "小红", mobile());
        // count reads the generated org_students id, which differs from the user id that
        // addStudent returns; the student centre takes the row id.
        long studentId = count("select id from yunying.org_students where org_id = ? and user_id = ?", orgId, userId);
        assertEquals("小红", studentCenterService.getInfo(orgId, studentId).getName());

        List<UCStudentFeed> catalog = ucStudentService.getAllFeedsCatalog(orgId, studentId, userId);
        // Feeds are built in two passes: the catalog lists the entries, and getRichFeedsByCatalog
        // fills in their content.
        List<UCStudentFeed> feeds = ucStudentService.getRichFeedsByCatalog(orgId, studentId, userId, catalog);
        // The welcome feed is expected last in the list and must contain the student's name.
        SystemDefaultFeed welcome = (SystemDefaultFeed) feeds.get(feeds.size() - 1);
        assertTrue(welcome.getData().getContent().contains("小红"), welcome.getData().getContent());
    }

    @Test
    void studentCentreShowsTheCommentOfATeacherWhoLeft() {
        long orgId = newOrg();
        long courseId = newCourse(orgId, "舞蹈");
        long userId = addStudent(orgId, "小芳", mobile());
        long studentId = count("select id from yunying.org_students where org_id = ? and user_id = ?", orgId, userId);
        // The commenter orgId + 7 has no teacher row and the lesson id matches no lesson, yet the
        // comment must still reach the student's feed.
        jdbc.update("insert into tts.org_lesson_comment (org_id, course_id, lesson_id, from_id, to_id, user_role, score, content, is_system)"
            + " values (?, ?, ?, ?, ?, 0, 500, '进步很大', 0)", orgId, courseId, newId(), orgId + 7, userId);

        List<UCStudentFeed> catalog = ucStudentService.getAllFeedsCatalog(orgId, studentId, userId);
        List<UCStudentFeed> feeds = ucStudentService.getRichFeedsByCatalog(orgId, studentId, userId, catalog);
        LessonCommentFeed comment = (LessonCommentFeed) feeds.stream().filter(f -> f instanceof LessonCommentFeed).findFirst().get();
        assertEquals("进步很大", comment.getData().getContent());
    }

    @Test
    void assignmentNoticeIsSentAndOnlyForKnownTemplates() {
        long orgId = newOrg();
        String mobile = mobile();
        long userId = addStudent(orgId, "小刚", mobile);
        AssignmentPublishDto dto = new AssignmentPublishDto();
        dto.setOrgId(orgId);
        dto.setStudentId(userId);
        // Template 11 is accepted and its keyword2 text reaches the student's mobile; an unknown
        // template such as 999 makes send return false rather than throw.
        dto.setTemplateId(11);
        dto.setFirst("王老师布置了作业");
        dto.setKeyword2("第一单元练习");
        assertTrue(sendMessageService.send(dto));
        String sent = new RestTemplate().getForObject("http://localhost:18080/sms/sent?mobile=" + mobile, String.class);
        assertTrue(sent.contains("第一单元练习"), sent);

        dto.setTemplateId(999);
        assertFalse(sendMessageService.send(dto));
    }

    @Test
    void homeworkSystemSeesTeachersClassesAndStudents() {
        long orgId = newOrg();
        long courseId = newCourse(orgId, "数学提高班");
        long teacherUserId = orgId + 9;
        // The teacher is linked to the course only through org_course_teacher with status 0.
        jdbc.update("insert into cdb.org_course_teacher (org_id, org_course_id, user_id, status) values (?, ?, ?, 0)", orgId, courseId, teacherUserId);
        String mobile = mobile();
        long userId = addStudent(orgId, "小刚", mobile);
        jdbc.update("insert into tts.org_student_course (org_id, course_id, real_course_id, student_id, student_name, student_mobile, status, del_status)"
            + " values (?, ?, ?, ?, '小刚', ?, 0, 0)", orgId, courseId, courseId, userId, mobile);

        // The fourth argument filters by class name: 数学 is found in 数学提高班, while 英语 matches
        // nothing.
        List<AssignmentClassInfoDto> classes = assignmentService.getClassInfos(teacherUserId, orgId, null, "数学", null);
        assertEquals(1, classes.size());
        // getCount is the number of enrolled students, here the single org_student_course row.
        assertEquals(1, classes.get(0).getCount());
        assertTrue(assignmentService.getClassInfos(teacherUserId, orgId, null, "英语", null).isEmpty());
        AssignmentStudentInfoDto student = assignmentService.getStudentInfos(teacherUserId, orgId, null, null, courseId).get(0);
        assertEquals(mobile, student.getMobile());

        // held stands for data a caller kept earlier. If it equals the current student,
        // getChangedStudent returns null; after the name changes, it returns the current values.
        UserInfoDto held = new UserInfoDto();
        held.setUserId(userId);
        held.setOrgId(orgId);
        held.setUserName("小刚");
        held.setUserMobile(mobile);
        held.setHeadUrl(student.getHeadUrl());
        assertNull(assignmentService.getChangedStudent(held));
        held.setUserName("旧名字");
        assertEquals("小刚", assignmentService.getChangedStudent(held).getUserName());
    }

    @Test
    void orgStudentsAreFoundByNameOrMobileOrWithoutAKeyToAddThemToACourse() throws Exception {
        long orgId = newOrg();
        String mobile = mobile();
        addStudent(orgId, "小丽", mobile);
        addStudent(orgId, "小强", mobile());
        // Both students get lesson_status -1 and a pinyin before dataImportByOrgId copies the
        // org's students into the search store.
        jdbc.update("update yunying.org_students set lesson_status = -1, pinyin = 'xiao' where org_id = ?", orgId);
        studentDataImportService.dataImportByOrgId(orgId);

        // Without a key, the search returns both students directly.
        assertEquals(2, erpStudentService.searchOrgStudents(orgId, null, null, null, new PageDto()).size());
        for (String key : Arrays.asList("小丽", mobile)) {
            // Keyed searches rely on the imported data, so the call is retried with a limit of 15
            // until exactly one hit comes back. The name and the mobile must each find only 小丽.
            List<PersonBaseDto> found = Await.until(() -> erpStudentService.searchOrgStudents(orgId, null, null, key,
                    new PageDto()), l -> l.size() == 1, 15);
            assertEquals(Arrays.asList("小丽"), found.stream().map(PersonBaseDto::getName).collect(Collectors.toList()));
        }
    }

    private long newOrg() {
        long orgId = newId();
        // An org is an account row plus an info row, both keyed by the same random id, which also
        // serves as the account number.
        jdbc.update("insert into yunying.org_account (id, number, mobile) values (?, ?, ?)", orgId, orgId, mobile());
        jdbc.update("insert into yunying.org_info (org_id, name, shortname, contacts) values (?, ?, ?, ?)", orgId, "测试学校", "测试", "校长");
        return orgId;
    }

    private long newCourse(long orgId, String name) {
        long id = newId();
        // Every course made here gets the same constant flags, and org_number holds the org id.
        // charge_unit 1 is the value the scheduling test overrides.
        jdbc.update("insert into cdb.org_course (id, org_number, name, course_type, charge_type, charge_unit, is_course, is_class, isdel, status)"
            + " values (?, ?, ?, 2, 1, 1, 1, 1, 0, 0)", id, orgId, name);
        return id;
    }

    private long addStudent(long orgId, String name, String mobile) {
        long userId = newId();
        // mobile and show_mobile get the same number, and the method returns the user id, not the
        // row id.
        jdbc.update("insert into yunying.org_students (org_id, user_id, student_name, mobile, show_mobile, del_status, create_time)"
            + " values (?, ?, ?, ?, ?, 0, now())", orgId, userId, name, mobile, mobile);
        return userId;
    }

    private static long newId() {
        // Draws from 100,000,000 up to 2,000,000,000, which stays below Integer.MAX_VALUE, so the
        // (int) casts for TianxiaoPCContext keep the value.
        return ThreadLocalRandom.current().nextLong(100_000_000, 2_000_000_000);
    }

    private long count(String sql, Object... args) {
        // Returns the single Long of a one-row query; JdbcTemplate throws if the query returns no
        // row.
        return jdbc.queryForObject(sql, Long.class, args);
    }

    private static String mobile() {
        // nextInt(89,999,999) yields 0 to 89,999,998, so the suffix runs from 10,000,000 to
        // 99,999,998. That is always 8 digits, making an 11-digit mobile that starts with 139.
        return "139" + (10_000_000 + ThreadLocalRandom.current().nextInt(89_999_999));
    }
}
