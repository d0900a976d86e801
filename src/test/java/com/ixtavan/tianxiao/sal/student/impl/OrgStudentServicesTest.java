/*
 * Drives the roster services of an org from end to end against the wired database schemas: adding
 * and searching students, tags, comments and the names of their writers, course-purchase sync into
 * comment history, current and history courses, and custom fields with their values. Each test
 * makes a fresh org with a random id through newOrg and seeds rows directly with JdbcTemplate
 * where no service is used. It then calls the services and checks results either through service
 * reads or through raw SQL. Random org ids and mobiles keep the tests apart without cleanup. The
 * two purchase-sync tests share the one cursor row per sync type, which
 * purchasesAfterTheSyncCursor moves back a minute each time.
 */
package com.ixtavan.tianxiao.sal.student.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.Rows;
import com.ixtavan.tianxiao.constants.CourseType;
import com.ixtavan.tianxiao.constants.PayStatus;
import com.ixtavan.tianxiao.dal.org.constant.StudentType;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.roster.dao.TXCustomOptionDao;
import com.ixtavan.tianxiao.dal.sync.constant.MsgSyncType;
import com.ixtavan.tianxiao.enums.StudentCourseStatus;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.common.api.TXStudentCommentAPIService;
import com.ixtavan.tianxiao.sal.course.dto.OrgCourseInfoDto;
import com.ixtavan.tianxiao.sal.course.service.OrgCourseService;
import com.ixtavan.tianxiao.sal.student.api.OrgStudentCommentService;
import com.ixtavan.tianxiao.sal.student.api.OrgStudentCourseService;
import com.ixtavan.tianxiao.sal.student.api.OrgStudentService;
import com.ixtavan.tianxiao.sal.student.api.OrgStudentTagService;
import com.ixtavan.tianxiao.sal.student.api.customFields.CustomFieldService;
import com.ixtavan.tianxiao.sal.student.api.customFields.CustomFieldValueService;
import com.ixtavan.tianxiao.sal.student.dto.CommentInfoDto;
import com.ixtavan.tianxiao.sal.student.dto.StudentInfoDto;
import com.ixtavan.tianxiao.sal.student.dto.TagInfoDto;
import com.ixtavan.tianxiao.sal.student.dto.customChoiceField.OptionDto;
import com.ixtavan.tianxiao.sal.student.dto.customFieldValues.OrgUserBaseInfo;
import com.ixtavan.tianxiao.sal.student.dto.customFields.CustomFieldDto;
import com.ixtavan.tianxiao.sal.student.dto.customFields.CustomFieldResponse;
import com.ixtavan.tianxiao.sal.student.dto.customFields.CustomFieldValueRequest;
import com.ixtavan.tianxiao.sal.student.dto.customFields.CustomFieldValueResponse;
import com.ixtavan.tianxiao.sal.student.dto.customFields.FieldRequest;
import com.ixtavan.tianxiao.sal.student.dto.customFields.fieldTypes.SingleChoiceFieldType;
import com.ixtavan.tianxiao.sal.student.dto.request.RosterCommentRequestDto;
import com.ixtavan.tianxiao.sal.student.dto.request.StudentCommenRequestDto;
import com.ixtavan.tianxiao.sal.student.dto.response.StudentCourseInfoReponseDto;
import com.ixtavan.tianxiao.sal.student.dto.request.StudentListRequestDto;
import com.ixtavan.tianxiao.sal.student.enums.CustomFieldType;
import com.ixtavan.tianxiao.sal.student.enums.StudentErrorCode;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class OrgStudentServicesTest {

    @Autowired
    private OrgStudentService orgStudentService;
    @Autowired
    private OrgStudentTagService orgStudentTagService;
    @Autowired
    private OrgStudentCommentService orgStudentCommentService;
    @Autowired
    private TXStudentCommentAPIService txStudentCommentAPIService;
    @Autowired
    private OrgStudentCourseService orgStudentCourseService;
    @Autowired
    private OrgCourseService orgCourseService;
    @Autowired
    private CustomFieldService customFieldService;
    @Autowired
    private CustomFieldValueService customFieldValueService;
    @Autowired
    private TXCustomOptionDao txCustomOptionDao;
    @Autowired
    private OrgStudentDao orgStudentDao;
    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Picks an org id in [100,000,000, 2,000,000,000) and inserts the account and info rows that
     * the services look up. The mobile ends with the id's last four digits, so id 123456789 gives
     * 13800006789.
     */
    private long newOrg() {
        long orgId = ThreadLocalRandom.current().nextLong(100_000_000, 2_000_000_000);
        jdbc.update("insert into yunying.org_account (id, number, mobile) values (?, ?, ?)", orgId, orgId, "1380000" + orgId % 10000);
        jdbc.update("insert into yunying.org_info (org_id, name, contacts) values (?, ?, ?)", orgId, "测试学校", "校长");
        return orgId;
    }

    /**
     * nextInt(89,999,999) yields 0 to 89,999,998, so the suffix lies in 10,000,000 to 99,999,998
     * and the result is an 11-digit number starting with 139.
     */
    private static String mobile() {
        return "139" + (10_000_000 + ThreadLocalRandom.current().nextInt(89_999_999));
    }

    /**
     * Adds a student with gender 1 and null as the argument after the DTO, and returns the new
     * student id. tags may be null.
     */
    private long addStudent(long orgId, String name, String mobile, List<TagInfoDto> tags) {
        StudentInfoDto dto = new StudentInfoDto();
        dto.setName(name);
        dto.setMobile(mobile);
        dto.setGender(1);
        return orgStudentService.addStudent(dto, null, tags, orgId).getStudentId();
    }

    private static TagInfoDto tag(String content) {
        TagInfoDto tag = new TagInfoDto();
        tag.setContent(content);
        return tag;
    }

    @Test
    void addAndFindStudent() {
        long orgId = newOrg();
        String mobile = mobile();
        long studentId = addStudent(orgId, "张小明", mobile, Collections.singletonList(tag("钢琴")));

        StudentListRequestDto request = new StudentListRequestDto();
        request.setSearchKey("张小明");
        PageDto page = new PageDto();
        // The org is new, so a search by name must return exactly this one student.
        List<Long> found = orgStudentService.getStudentList(request, orgId, page).getList().stream().map(s -> s.getStudentId())
                .collect(Collectors.toList());
        assertEquals(Collections.singletonList(studentId), found);
        assertEquals("张小明", orgStudentService.getOrgStudentByMobile(orgId, mobile).getName());
        assertEquals(Collections.singletonList("钢琴"), orgStudentTagService.getTags(StudentType.ORG_STUDENTS.getCode(), studentId, orgId)
                .getTags().stream().map(TagInfoDto::getContent).collect(Collectors.toList()));

        // the same mobile cannot be added twice to the org
        BussinessException again = assertThrows(BussinessException.class, () -> addStudent(orgId, "张小明", mobile, null));
        // Only the presence of a message is checked, not its text.
        assertTrue(again.getMessage() != null);
    }

    @Test
    void aPageOfTheStudentsOfMoreUserIdsThanOneBatchIsCutFromAllOfThem() {
        long orgId = newOrg();
        List<Long> userIds = new ArrayList<>();
        for (String name : new String[] {"B", "C", "A"}) {
            long studentId = addStudent(orgId, name, mobile(), null);
            // getStudents filters on user ids, not student ids, so each student's user_id is read
            // back from org_students.
            userIds.add(jdbc.queryForObject("select user_id from yunying.org_students where id = ?", Long.class, studentId));
        }
        // A's user id comes after 500 others (one batch)
        Long a = userIds.remove(2);
        // Pads with -1, -2 and so on until the list holds 500 ids (498 negatives are added). A
        // then goes last as entry 501, so a batch of 500 ids leaves A in a second batch.
        for (long other = 1; userIds.size() < 500; other++) {
            userIds.add(-other);
        }
        userIds.add(a);
        PageDto page = new PageDto();
        page.setPageSize(2);
        // With page size 2 and sorting by name, A then B can only come back if the page is cut
        // from all batches merged and sorted, not from the first batch alone.
        assertEquals(Arrays.asList("A", "B"), orgStudentDao.getStudents(orgId, userIds, 0, page, "name").stream()
                .map(OrgStudent::getName).collect(Collectors.toList()));
    }

    @Test
    void aStudentIdBeyondTheIntRangeWithoutAStoredAvatarGetsADefaultOne() {
        // 2,147,483,648 is Integer.MAX_VALUE + 1, so the id cannot pass through an int unchanged.
        // Only the https prefix of the returned URL is checked.
        assertTrue(orgStudentService.StudentAvatar(2_147_483_648L).startsWith("https://"));
    }

    @Test
    void commentsOfStudent() throws Exception {
        long orgId = newOrg();
        long studentId = addStudent(orgId, "李雷", mobile(), null);
        RosterCommentRequestDto request = new RosterCommentRequestDto();
        request.setType(StudentType.ORG_STUDENTS.getCode());
        request.setStudentId(studentId);
        // Cascade id 0 is the org's own account; its comments are named after the org's contacts,
        // 校长.
        request.setCreatorCascadeId(0);
        // Comments travel as a JSON array string, and each element carries its content and a
        // commentType.
        request.setComments("[{\"content\":\"家长电话13912345678已沟通\",\"commentType\":0}]");
        orgStudentCommentService.addStudentComment(request, orgId);

        // the implementation takes (type, student, org, cascade, growth only)
        List<CommentInfoDto> comments = orgStudentCommentService.getComments(StudentType.ORG_STUDENTS.getCode(), studentId, orgId, 0, 0)
                .getComments();
        assertEquals(1, comments.size());
        // the org's own account sees the mobiles in comments
        assertEquals("家长电话13912345678已沟通", comments.get(0).getContent());
    }

    @Test
    void commentsOfStudentAreListedAndReadOneByOneWithTheirWriters() throws Exception {
        long orgId = newOrg();
        long studentId = addStudent(orgId, "王芳", mobile(), null);
        long userId = jdbc.queryForObject("select user_id from yunying.org_students where id = ?", Long.class, studentId);
        // Maps each creator cascade id to the writer name its comment must show: 0 to the contacts
        // set in newOrg, and each staff account to its credential name.
        Map<Integer, String> creators = new HashMap<>();
        creators.put(0, "校长");
        for (String name : new String[] {"岳老师", "宁老师"}) {
            long credential = Rows.insert(jdbc, "insert into yunying.tx_cascade_credential (mobile, name) values (?, ?)", mobile(), name);
            // The value Rows.insert returns for the account row, narrowed to int, is used as that
            // staff member's cascade id.
            creators.put((int) Rows.insert(jdbc, "insert into yunying.tx_cascade_account (org_id, credential_id) values (?, ?)", orgId, credential), name);
        }
        // Maps each comment's content to the expected writer. All contents differ, so the later
        // toMap has distinct keys.
        Map<String, String> writers = new HashMap<>();
        for (Map.Entry<Integer, String> creator : creators.entrySet()) {
            RosterCommentRequestDto request = new RosterCommentRequestDto();
            request.setType(StudentType.ORG_STUDENTS.getCode());
            request.setStudentId(studentId);
            request.setCreatorCascadeId(creator.getKey());
            request.setComments("[{\"content\":\"" + creator.getValue() + "已回访\",\"commentType\":0}]");
            orgStudentCommentService.addStudentComment(request, orgId);
            writers.put(creator.getValue() + "已回访", creator.getValue());
        }
        // A teacher row under a random user id gives the template comment a writer named 风老师.
        long teacherUserId = ThreadLocalRandom.current().nextLong(100_000_000, 2_000_000_000);
        jdbc.update("insert into cdb.teacher (user_id, org_id, real_name) values (?, ?, '风老师')", teacherUserId, orgId);
        CommentInfoDto templateComment = new CommentInfoDto();
        templateComment.setTemplateId(1L);
        templateComment.setUserId(userId);
        templateComment.setContent("课堂表现好");
        orgStudentCommentService.saveNewCustomRecordComment(orgId, teacherUserId, templateComment);
        writers.put("课堂表现好", "风老师");
        // The purchase comment's content is built by the service, so the returned content is used
        // as the key, and its writer must show as 系统.
        writers.put(txStudentCommentAPIService.saveByCoursePurchase(orgId, userId, null, "钢琴", 100.0).getContent(), "系统");
        long signupId = Rows.insert(jdbc, "insert into yunying.org_signup_info (org_id) values (?)", orgId);
        // This finance-record call passes 0L first and an empty string. Its comment must be
        // written by the org's own account, and its content is built from the signup id; signup 55
        // would give 财务记录: 订单55(), 类型1, 操作1.
        txStudentCommentAPIService.saveByStudentFinanceRecord(0L, userId, signupId, "", 1, 1);
        writers.put("财务记录: 订单" + signupId + "(), 类型1, 操作1", "校长");

        // the implementation takes (org, student, student type, notify parents)
        List<CommentInfoDto> comments = orgStudentCommentService.listCommentsByStudentId(orgId, studentId, null, null);
        // toMap throws on a repeated content, so this also proves that no comment is listed twice.
        // Each writer must match both in the list and when the comment is read alone by id.
        assertEquals(writers, comments.stream().collect(Collectors.toMap(CommentInfoDto::getContent, c -> c.getCreator().getName())));
        for (CommentInfoDto comment : comments) {
            assertEquals(writers.get(comment.getContent()), orgStudentCommentService.getCommentByCommentId(orgId, comment.getCommentId())
                    .getCreator().getName());
        }
    }

    @Test
    void commentsOfTheOrgAndOfAStaffAccountNameTheirWriters() throws Exception {
        long orgId = newOrg();
        long studentId = addStudent(orgId, "令狐冲", mobile(), null);
        long credential = Rows.insert(jdbc, "insert into yunying.tx_cascade_credential (mobile, name) values (?, '岳老师')", mobile());
        int staff = (int) Rows.insert(jdbc, "insert into yunying.tx_cascade_account (org_id, credential_id) values (?, ?)", orgId, credential);
        for (int creator : new int[] {0, staff}) {
            RosterCommentRequestDto request = new RosterCommentRequestDto();
            request.setType(StudentType.ORG_STUDENTS.getCode());
            request.setStudentId(studentId);
            request.setCreatorCascadeId(creator);
            request.setComments("[{\"content\":\"已回访\",\"commentType\":0}]");
            orgStudentCommentService.addStudentComment(request, orgId);
        }

        // The names are compared as sets, so the order of the comments does not matter.
        assertEquals(new HashSet<>(Arrays.asList("校长", "岳老师")), orgStudentCommentService.getComments(
                StudentType.ORG_STUDENTS.getCode(), studentId, orgId, 0, 0).getComments().stream()
                .map(c -> c.getCreator().getName()).collect(Collectors.toSet()));
    }

    @Test
    void aCommentEditedWithoutTheNotifyParentsFlagIsSaved() throws Exception {
        long orgId = newOrg();
        long studentId = addStudent(orgId, "杨过", mobile(), null);
        RosterCommentRequestDto request = new RosterCommentRequestDto();
        request.setType(StudentType.ORG_STUDENTS.getCode());
        request.setStudentId(studentId);
        request.setCreatorCascadeId(0);
        request.setComments("[{\"content\":\"已回访\",\"commentType\":0}]");
        // addStudentComment returns one map per comment added, and the first map's commentId is
        // the new row's id.
        long commentId = (Long) orgStudentCommentService.addStudentComment(request, orgId).get(0).get("commentId");

        CommentInfoDto edit = new CommentInfoDto();
        edit.setCommentId(commentId);
        edit.setContent("已回访两次");
        // The edit sets no notify-parents flag, yet its content must still reach
        // tx_student_comment.
        edit.setCreatorCascadeId(0);
        orgStudentCommentService.modComment(edit, orgId);
        assertEquals("已回访两次", jdbc.queryForObject("select content from yunying.tx_student_comment where id = ?", String.class, commentId));
    }

    @Test
    void editingAStudentShownWithAMaskedMobileKeepsTheMobileOfHisClue() {
        long orgId = newOrg();
        String mobile = mobile();
        long studentId = addStudent(orgId, "郭靖", mobile, null);
        // A consult-user row linked to the student keeps the full mobile.
        long clue = Rows.insert(jdbc, "insert into yunying.tx_consult_user (org_id, name, mobile, student_id) values (?, ?, ?, ?)",
                orgId, "郭靖", mobile, studentId);
        StudentInfoDto dto = new StudentInfoDto();
        dto.setStudentId(studentId);
        dto.setName("郭靖");
        // Masks the middle digits, so 13912345678 becomes 139****5678. Saving this must leave the
        // linked row's full mobile unchanged.
        dto.setMobile(mobile.substring(0, 3) + "****" + mobile.substring(7));
        dto.setGender(1);
        orgStudentService.modStudent(dto, null, null, orgId);
        assertEquals(mobile, jdbc.queryForObject("select mobile from yunying.tx_consult_user where id = ?", String.class, clue));
    }

    /** Two paid purchases (100, 200) of a new user in the org, changed after the purchase sync's cursor (set a minute back); the user. */
    private long purchasesAfterTheSyncCursor(long orgId) {
        // A random buyer user id; no org_students row is made for it.
        long userId = ThreadLocalRandom.current().nextLong(100_000_000, 2_000_000_000);
        Timestamp from = new Timestamp(System.currentTimeMillis() - 60_000);
        int type = MsgSyncType.COURSE_PURCHASE.getSyncType();
        // Updates the cursor row for this sync type and inserts it only when no row was updated.
        if (jdbc.update("update yunying.tx_msg_sync_timestamp set sync_time = ? where sync_type = ?", from, type) == 0) {
            jdbc.update("insert into yunying.tx_msg_sync_timestamp (sync_type, sync_time) values (?, ?)", type, from);
        }
        // Runs for 100 and 200. update_time is the cursor plus money*10 ms, that is 1 s and 2 s
        // after it, so both purchases lie between the cursor and now.
        for (int money = 100; money <= 200; money += 100) {
            jdbc.update("insert into yunying.course_purchase (org_id, user_id, course_id, course_type, pay_money, status, update_time)"
                    + " values (?, ?, 0, ?, ?, ?, ?)", orgId, userId, CourseType.ORG_COURSE.getCode(), money, PayStatus.SUCESS.getCode(),
                    new Timestamp(from.getTime() + money * 10));
        }
        return userId;
    }

    @Test
    void coursePurchasesEnterTheHistoryOfTheStudentInTheOrg() {
        long orgId = newOrg();
        long userId = purchasesAfterTheSyncCursor(orgId);

        // One sync run must write one comment per purchase, each under the purchase's org.
        orgStudentCommentService.syncCoursePurchase();
        assertEquals(Arrays.asList(orgId, orgId), jdbc.queryForList("select org_id from yunying.tx_student_comment where user_id = ?",
                Long.class, userId));
    }

    @Test
    void aCoursePurchaseEntersTheHistoryOnceHoweverOftenTheSyncRuns() {
        long orgId = newOrg();
        long userId = purchasesAfterTheSyncCursor(orgId);

        // After three runs only two comments may exist, so a purchase already in the history is
        // not written again.
        for (int i = 0; i < 3; i++) {
            orgStudentCommentService.syncCoursePurchase();
        }
        assertEquals(Integer.valueOf(2), jdbc.queryForObject("select count(*) from yunying.tx_student_comment where user_id = ?",
                Integer.class, userId));
    }

    @Test
    void historyCoursesOfStudentTakeCoursesSavedBy055() {
        long orgId = newOrg();
        long studentId = addStudent(orgId, "任盈盈", mobile(), null);
        long userId = jdbc.queryForObject("select user_id from yunying.org_students where id = ?", Long.class, studentId);
        for (String name : new String[] {"围棋", "书法"}) {
            OrgCourseInfoDto course = new OrgCourseInfoDto();
            course.setCourseName(name);
            course.setCoursePrice(1200.0);
            // The course service creates the course, and its returned id links the student-course
            // row.
            long courseId = orgCourseService.saveOrUpdateCourse(orgId, course, true, false);
            // student_id here holds the user id, and WITHDRAW status is used; the assertion
            // expects such courses in the history list.
            jdbc.update("insert into tts.org_student_course (org_id, course_id, student_id, status, lesson_count, charge_unit) values (?, ?, ?, ?, 10, 1)",
                    orgId, courseId, userId, StudentCourseStatus.WITHDRAW.getCode());
        }
        StudentCommenRequestDto request = new StudentCommenRequestDto();
        request.setStudentId(studentId);
        // Cascade id 0 asks as the org's own account.
        request.setCasCadeId(0);
        assertEquals(new HashSet<>(Arrays.asList("围棋", "书法")), orgStudentCourseService.getHistoryStudnetCourseInfos(request, orgId)
                .stream().map(StudentCourseInfoReponseDto::getCourseName).collect(Collectors.toSet()));
    }

    @Test
    void currentCoursesOfStudent() {
        long orgId = newOrg();
        long studentId = addStudent(orgId, "林平", mobile(), null);
        long userId = jdbc.queryForObject("select user_id from yunying.org_students where id = ?", Long.class, studentId);
        // Adds one class with finish_status 0 and one with 1. number is orgId*10+finished, so org
        // 100000000 gives 1000000000 and 1000000001, which lets each id be read back by number.
        for (int finished = 0; finished <= 1; finished++) {
            jdbc.update("insert into cdb.org_course (org_number, number, name, parent_id, cascade_id, is_class, is_course, course_type, charge_type, charge_unit, finish_status) values (?, ?, ?, 0, 0, 1, 0, 2, 1, 1, ?)",
                    orgId, orgId * 10 + finished, "钢琴班" + finished, finished);
            long courseId = jdbc.queryForObject("select id from cdb.org_course where number = ?", Long.class, orgId * 10 + finished);
            // Both student-course rows have status 0, so only finish_status separates them.
            jdbc.update("insert into tts.org_student_course (org_id, course_id, student_id, status, lesson_count, charge_unit) values (?, ?, ?, 0, 10, 1)", orgId, courseId, userId);
        }
        StudentCommenRequestDto request = new StudentCommenRequestDto();
        request.setStudentId(studentId);
        request.setCasCadeId(0);
        // a finished class is history, not a current course
        assertEquals(Collections.singletonList("钢琴班0"), orgStudentCourseService.getCurrentStudnetCourseInfos(request, orgId).stream()
                .map(StudentCourseInfoReponseDto::getCourseName).collect(Collectors.toList()));
    }

    @Test
    void customFieldsAndTheirValues() {
        long orgId = newOrg();
        long studentId = addStudent(orgId, "韩梅梅", mobile(), null);
        FieldRequest field = new FieldRequest();
        field.setLabel("乐器");
        field.setType(CustomFieldType.SINGLE_CHOICE.getType());
        field.setIsRequired(0);
        field.setSectionId(3);
        field.setSorted(1);
        // Adds a single-choice field with two options; the response carries the option ids used
        // below.
        CustomFieldResponse added = customFieldService.addFieldResuest(field, Arrays.asList(option("钢琴"), option("小提琴")), orgId);
        // the org's system fields come with its own
        List<CustomFieldResponse> fields = customFieldService.getCustomFieldList(orgId);
        assertTrue(fields.stream().anyMatch(f -> "手机号".equals(f.getLabel()) && f.getIsSystem() == 1));
        // The id of the 小提琴 option, looked up by its label.
        Long violin = added.getOptionList().stream().filter(o -> "小提琴".equals(o.getLabel())).findFirst().get().getId();

        OrgUserBaseInfo form = new OrgUserBaseInfo();
        CustomFieldValueRequest value = new CustomFieldValueRequest();
        value.setKey(String.valueOf(added.getId()));
        value.setType(CustomFieldType.SINGLE_CHOICE.getType());
        value.setIsRequired(0);
        Map<String, Object> chosen = new HashMap<>();
        // The chosen value is a map of the option id, as an int, and its label.
        chosen.put("id", violin.intValue());
        chosen.put("value", "小提琴");
        value.setValues(chosen);
        form.getFields().add(value);
        customFieldValueService.saveOrUpdateCustomFieldValues(form, studentId, orgId);

        OrgUserBaseInfo shown = new OrgUserBaseInfo();
        shown.setName("韩梅梅");
        customFieldValueService.setCustomFieldValues(shown, orgId, true, studentId);
        CustomFieldDto instrument = shown.getFields().stream().filter(f -> f.getKey().equals(String.valueOf(added.getId()))).findFirst().get();
        // The value comes back typed as SingleChoiceFieldType, holding the chosen label.
        assertEquals("小提琴", ((SingleChoiceFieldType) ((CustomFieldValueResponse) instrument).getValues()).getValue());
        CustomFieldDto name = shown.getFields().stream().filter(f -> "name".equals(f.getKey())).findFirst().get();
        // The built-in name field lies in section 1 (sectionId + 1 == 2).
        assertEquals(2, name.getSectionId() + 1);
        // Saving a value that picks the option marks that option as used.
        assertEquals(1, txCustomOptionDao.getById(violin).getIsUsed().intValue());

        // a used field cannot be deleted, and a label is unique within the org
        customFieldValueService.saveOrUpdateCustomFieldValues(form, studentId, orgId);
        // Once the field has saved values, deleting it fails with CUSTOM_FIELD_NOT_DELETE. Only
        // the subsystem error code is compared.
        BussinessException used = assertThrows(BussinessException.class, () -> customFieldService.deleteCustomField(added.getId(), orgId));
        assertEquals(StudentErrorCode.CUSTOM_FIELD_NOT_DELETE.getSubsystemErrorCode(), used.getErrorCode().getSubsystemErrorCode());
        // Reusing the label 乐器 in the same org fails with LABEL_REPEAT.
        BussinessException repeat = assertThrows(BussinessException.class,
                () -> customFieldService.addFieldResuest(field, Arrays.asList(option("钢琴")), orgId));
        assertEquals(StudentErrorCode.LABEL_REPEAT.getSubsystemErrorCode(), repeat.getErrorCode().getSubsystemErrorCode());
    }

    @Test
    void fieldsAreSortedOnlyByTheirOwnOrg() {
        long orgId = newOrg();
        FieldRequest field = new FieldRequest();
        field.setLabel("乐队声部");
        field.setType(CustomFieldType.SINGLE_CHOICE.getType());
        field.setIsRequired(0);
        field.setSectionId(3);
        field.setSorted(1);
        Long id = customFieldService.addFieldResuest(field, Arrays.asList(option("鼓")), orgId).getId();
        FieldRequest sort = new FieldRequest();
        sort.setId(id);
        sort.setSectionId(3);
        sort.setSorted(5);

        // A second fresh org cannot sort this field; it gets CUSTOM_FIELD_NOT_EXIST, and sorted
        // stays 1 until the owning org sets it to 5.
        BussinessException foreign = assertThrows(BussinessException.class,
                () -> customFieldService.modCustomFieldsSorted(Arrays.asList(sort), newOrg()));
        assertEquals(StudentErrorCode.CUSTOM_FIELD_NOT_EXIST.getSubsystemErrorCode(), foreign.getErrorCode().getSubsystemErrorCode());
        assertEquals(1, sortedOf(orgId, id));
        customFieldService.modCustomFieldsSorted(Arrays.asList(sort), orgId);
        assertEquals(5, sortedOf(orgId, id));
    }

    /**
     * Reads the field's sorted value back from the org's list. get() fails the test if the field
     * is absent.
     */
    private int sortedOf(long orgId, Long fieldId) {
        return customFieldService.getCustomFieldList(orgId).stream().filter(f -> fieldId.equals(f.getId())).findFirst().get().getSorted();
    }

    /**
     * Builds an option with sort 0 and every flag set to 0.
     */
    private static OptionDto option(String label) {
        OptionDto option = new OptionDto();
        option.setLabel(label);
        option.setSort(0);
        option.setIsDefault(0);
        option.setIsPaused(0);
        option.setIsUsed(0);
        return option;
    }
}
