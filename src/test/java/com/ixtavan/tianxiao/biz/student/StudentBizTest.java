/*
 * Covers four student-side services in a running Spring context. A custom field is saved, read,
 * changed and fenced by org. The lesson-consumption sync updates lesson rows and caches rules. A
 * queue poller dispatches messages from an Aliyun MNS queue to handlers found by message type, and
 * logs while it waits on an empty queue. Rows are written with JdbcTemplate under random ids, and
 * the asynchronous checks poll through Await with a limit of 20.
 */
package com.ixtavan.tianxiao.biz.student;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.aliyun.mns.client.CloudAccount;
import com.aliyun.mns.client.CloudQueue;
import com.aliyun.mns.model.Message;
import com.aliyun.mns.model.QueueMeta;
import com.ixtavan.tianxiao.Await;
import com.ixtavan.tianxiao.biz.student.customStudentField.service.BizCustomFieldService;
import com.ixtavan.tianxiao.biz.student.dto.response.OrgStudentInfo;
import com.ixtavan.tianxiao.biz.student.dto.response.OrgStudentResponse;
import com.ixtavan.tianxiao.biz.student.msg.service.OrgStudentMessageConsumeService;
import com.ixtavan.tianxiao.biz.student.msg.service.impl.RosterMessageConsumeServiceImp;
import com.ixtavan.tianxiao.biz.student.syn.service.impl.StudentKexiaoServiceImpl;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.student.api.customFields.CustomFieldService;
import com.ixtavan.tianxiao.sal.student.dto.customFields.CustomFieldValueRequest;
import com.ixtavan.tianxiao.sal.student.dto.customFields.CustomFieldValueResponse;
import com.ixtavan.tianxiao.sal.student.dto.customFields.FieldRequest;
import com.ixtavan.tianxiao.sal.student.dto.customFields.fieldTypes.TextFieldType;
import com.ixtavan.tianxiao.sal.student.enums.CustomFieldType;
import com.ixtavan.tianxiao.util.properties.PropertiesReader;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class StudentBizTest {

    @Autowired
    private BizCustomFieldService bizCustomFieldService;
    @Autowired
    private CustomFieldService customFieldService;
    @Autowired
    private StudentKexiaoServiceImpl studentKexiaoService;
    /**
     * The MNS account, used to reach the roster queue directly.
     */
    @Autowired
    private CloudAccount cloudAccount;
    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Ids from 100,000,000 up to but not including 2,000,000,000, random so that runs do not reuse
     * each other's rows.
     */
    private static long id() {
        return ThreadLocalRandom.current().nextLong(100_000_000, 2_000_000_000);
    }

    /**
     * The id doubles as the org number; the mobile takes the id's last four digits, so org
     * 123456789 gets 13800006789.
     */
    private long newOrg() {
        long orgId = id();
        jdbc.update("insert into yunying.org_account (id, number, mobile) values (?, ?, ?)", orgId, orgId, "1380000" + orgId % 10000);
        jdbc.update("insert into yunying.org_info (org_id, name, contacts) values (?, ?, ?)", orgId, "测试学校", "校长");
        return orgId;
    }

    /**
     * A student form with one TEXT value for the given field, keyed by the field id as a string
     * and stored under "content"; a null studentId asks for a new student.
     */
    private static OrgStudentInfo form(Long studentId, String name, Long fieldId, String text) {
        OrgStudentInfo info = new OrgStudentInfo();
        info.setStudentId(studentId);
        info.setName(name);
        // "139" plus a number from 10,000,000 to 99,999,998, an 11-character mobile.
        info.setMobile("139" + (10_000_000 + ThreadLocalRandom.current().nextInt(89_999_999)));
        CustomFieldValueRequest value = new CustomFieldValueRequest();
        value.setKey(String.valueOf(fieldId));
        value.setType(CustomFieldType.TEXT.getType());
        value.setIsRequired(0);
        value.setValues(Collections.singletonMap("content", text));
        info.getFields().add(value);
        return info;
    }

    /**
     * Finds the response field whose key is the field id and reads its text content; get() fails
     * the test with NoSuchElementException if the field is absent.
     */
    private static String text(OrgStudentResponse response, Long fieldId) {
        return ((TextFieldType) ((CustomFieldValueResponse) response.getFields().stream()
                .filter(f -> f.getKey().equals(String.valueOf(fieldId))).findFirst().get()).getValues()).getContent();
    }

    @Test
    void aStudentFormIsSavedAndReadWithItsCustomField() {
        long orgId = newOrg();
        FieldRequest field = new FieldRequest();
        field.setLabel("乐器");
        field.setType(CustomFieldType.TEXT.getType());
        field.setIsRequired(0);
        field.setSectionId(3);
        field.setSorted(1);
        // A non-required text field for this org; its generated id keys the form values.
        Long fieldId = customFieldService.addFieldResuest(field, null, orgId).getId();

        // Saving with a null student id creates the student and returns the new id.
        Long studentId = bizCustomFieldService.saveOrgStudentInfo(form(null, "李雷", fieldId, "钢琴"), orgId, 0);
        OrgStudentResponse read = bizCustomFieldService.getOrgStudentInfo(orgId, 0, studentId, null);
        assertEquals("李雷", read.getName());
        assertEquals("钢琴", text(read, fieldId));

        // a change of the form rewrites the value in place
        bizCustomFieldService.updateOrgStudentInfo(form(studentId, "李雷", fieldId, "小提琴"), orgId);
        assertEquals("小提琴", text(bizCustomFieldService.getOrgStudentInfo(orgId, 0, studentId, null), fieldId));
        // an empty form (no student) comes with the fields but no value; a student of another org is refused
        assertNull(((CustomFieldValueResponse) bizCustomFieldService.getOrgStudentInfo(orgId, 0, 0L, null).getFields()
                .stream().filter(f -> f.getKey().equals(String.valueOf(fieldId))).findFirst().get()).getValues());
        // A second org asking for this student is refused.
        assertThrows(BussinessException.class, () -> bizCustomFieldService.getOrgStudentInfo(newOrg(), 0, studentId, null));
    }

    @Test
    void theKexiaoSyncFinishesStartedLessonsAndCachesRules() throws Exception {
        long orgId = id();
        long courseId = id();
        Date now = new Date();
        // One lesson that began an hour ago and one that starts an hour from now, both lasting an
        // hour.
        long past = lesson(orgId, courseId, new Date(now.getTime() - 3_600_000L));
        long future = lesson(orgId, courseId, new Date(now.getTime() + 3_600_000L));
        long pastRow = studentLesson(orgId, courseId, past, 0);
        // The future row starts at status 1, so the 0 asserted below shows the sync resetting it,
        // not just leaving it alone.
        long futureRow = studentLesson(orgId, courseId, future, 1);

        // After the sync, the started lesson's row is expected at 1 and the future one at 0.
        studentKexiaoService.updateStudentLesson();
        assertEquals(1, kexiaoStatus(pastRow));
        assertEquals(0, kexiaoStatus(futureRow));

        // a rule changed in the last minutes is cached per course once its lessons are recomputed
        jdbc.update("insert into cdb.org_course (id, name, is_class, is_course) values (?, '钢琴班', 1, 0)", courseId);
        // A rule value of 2 stamped now, so it falls inside the window that refreshKexiaoRule is
        // asked to scan.
        jdbc.update("insert into tts.org_course_consume_rule (org_id, course_id, rule_value, update_time) values (?, ?, ?, ?)",
                orgId, courseId, 2, new Date());
        studentKexiaoService.refreshKexiaoRule(5);
        // The rule reaches the cache asynchronously, so the read is polled until it returns 2.
        assertEquals(Integer.valueOf(2), Await.equal(() -> studentKexiaoService.getKexiaoRule(courseId), 2, 20));
    }

    private long lesson(long orgId, long courseId, Date start) {
        long id = id();
        jdbc.update("insert into tts.org_class_lesson (id, org_id, course_id, name, start_time, end_time) values (?, ?, ?, ?, ?, ?)",
                id, orgId, courseId, "第一课", start, new Date(start.getTime() + 3_600_000L));
        return id;
    }

    private long studentLesson(long orgId, long courseId, long lessonId, int kexiaoStatus) {
        long id = id();
        jdbc.update("insert into tts.org_student_lesson (id, org_id, course_id, lesson_id, student_id, lesson_duration, "
                + "kexiao_status, update_time) values (?, ?, ?, ?, ?, 60, ?, ?)", id, orgId, courseId, lessonId, id(), kexiaoStatus, new Date());
        return id;
    }

    private int kexiaoStatus(long id) {
        return jdbc.queryForObject("select kexiao_status from tts.org_student_lesson where id = ?", Integer.class, id);
    }

    @Test
    void theRosterPollerHandsMessagesToTheirTypeAndDeletesTheHandledOnes() throws Exception {
        List<String> bodies = new CopyOnWriteArrayList<>();
        // The static handler map is keyed by message type; type 9 collects bodies into a
        // thread-safe list that the poller thread writes and the test reads.
        RosterMessageConsumeServiceImp.messageServiceMap.put(9, handler(9, bodies));
        String name = PropertiesReader.getValue("mns", "roster.msg.queue");
        CloudQueue queue = cloudAccount.getMNSClient().getQueueRef(name);
        String tag = String.valueOf(id());
        // The text before "$" selects the handler and the rest is the body it receives, as the
        // bodies.contains(tag) check shows.
        queue.putMessage(new Message("9$" + tag));
        QueueMeta meta = new QueueMeta();
        meta.setQueueName(name);
        // A 2-second visibility timeout makes a message that was not deleted show up again soon
        // after it was taken.
        meta.setVisibilityTimeout(2L);
        queue.setAttributes(meta);
        // Done only once the body has been handled and the queue holds nothing, visible or hidden.
        Await.until(() -> bodies.contains(tag) && inQueue(queue) == 0, 20);
        // Handled exactly once, so a message whose handler returns true is deleted and not
        // redelivered.
        assertEquals(1, bodies.stream().filter(tag::equals).count());

        // a message its handler refuses stays on the queue and comes again
        queue.putMessage(new Message("9$refuse" + tag));
        // The first delivery is refused and the message stays; the second is accepted, giving two
        // copies of the body and an empty queue.
        Await.until(() -> bodies.stream().filter(("refuse" + tag)::equals).count() == 2 && inQueue(queue) == 0, 20);
    }

    @Test
    @ExtendWith(OutputCaptureExtension.class)
    void theRosterPollerWaitsQuietlyOnAnEmptyQueue(CapturedOutput output) throws Exception {
        // The poller is expected to log this while the queue is empty.
        Await.until(() -> output.getOut().contains("no message sleep 5 s"), 20);
        // And never to log the error it prints when popping fails.
        assertFalse(output.getOut().contains("pop msg from consult msg queue catch"));
    }

    /** Takes every body, but refuses a "refuse..." body the first time. */
    private static OrgStudentMessageConsumeService handler(int type, List<String> bodies) {
        return new OrgStudentMessageConsumeService() {
            @Override
            public int getMessageType() {
                return type;
            }

            @Override
            public boolean consumeMessage(String body) {
                bodies.add(body);
                // The body is added before counting, so a "refuse..." body counts 1 on first
                // delivery, giving false, and 2 on the next, giving true.
                return !body.startsWith("refuse") || bodies.stream().filter(body::equals).count() > 1;
            }
        };
    }

    private static long inQueue(CloudQueue queue) {
        // Visible plus in-flight messages; a taken but undeleted message counts as inactive until
        // its timeout ends.
        return queue.getAttributes().getActiveMessages() + queue.getAttributes().getInactiveMessages();
    }
}
