/*
 * Drives the HomeworkService jobs with real data built through the base class. The jobs covered
 * are: publishing and resending notices, telling corrected students, reminding the teacher of work
 * to correct, copying student details from the ERP, and auto-correcting and expiring homework.
 * Each test sets up homework as the teacher and switches the login to each student through
 * doHomework. It then calls the job and checks database rows, NoticeRecord counts and the messages
 * the ERP recorded.
 */
package com.ixtavan.tianxiao.assignment.biz.homework.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.doorgod.enums.ClientUserRole;
import com.ixtavan.doorgod.po.DoorGodUser;
import com.ixtavan.tianxiao.assignment.AssignmentTestBase;
import com.ixtavan.tianxiao.assignment.biz.homework.HomeworkService;
import com.ixtavan.tianxiao.assignment.common.enums.ClientType;
import com.ixtavan.tianxiao.assignment.common.enums.CorrectStatus;
import com.ixtavan.tianxiao.assignment.common.enums.HomeworkCompletedStatus;
import com.ixtavan.tianxiao.assignment.common.enums.HomeworkStatus;
import com.ixtavan.tianxiao.assignment.common.enums.QuestionType;
import com.ixtavan.tianxiao.assignment.common.model.BaseLoginUser;
import com.ixtavan.tianxiao.assignment.dal.homework.dao.HomeworkListDao;
import com.ixtavan.tianxiao.assignment.dal.homework.dao.HomeworkStudentDao;
import com.ixtavan.tianxiao.assignment.dal.homework.po.Homework;
import com.ixtavan.tianxiao.assignment.dal.system.dao.NoticeRecordDao;
import com.ixtavan.tianxiao.assignment.dal.system.po.NoticeRecord;
import com.ixtavan.tianxiao.assignment.sal.webchat.dto.QuestionAnswerDto;
import com.ixtavan.tianxiao.assignment.sal.webchat.service.DoHomeworkService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class HomeworkServiceImplTest extends AssignmentTestBase {

    @Autowired
    private HomeworkService homeworkService;
    @Autowired
    private DoHomeworkService doHomeworkService;
    @Autowired
    private HomeworkListDao homeworkListDao;
    @Autowired
    private HomeworkStudentDao homeworkStudentDao;
    @Autowired
    private NoticeRecordDao noticeRecordDao;

    /**
     * A single-choice question with options A and B whose answer is A, so answering B scores
     * nothing.
     */
    private long singleChoice() {
        return question(subject("数学"), QuestionType.SINGLE, Arrays.asList("A", "B"), "A");
    }

    /** The student logs in, answers the one question and hands in; returns the student's homework id. */
    private long doHomework(long erpStudentId, long questionId, String answer) {
        BaseLoginUser student = login(studentUser(erpStudentId), ClientType.HW);
        long hsId = doHomeworkService.getHomeworkList(student, new PageDto()).get(0).getHomeworkStudentId();
        QuestionAnswerDto dto = new QuestionAnswerDto();
        dto.setHomeworkStudentId(hsId);
        dto.setQuestionId(questionId);
        dto.setAnswer(Collections.singletonList(answer));
        doHomeworkService.submitQuestions(student, dto);
        doHomeworkService.submitHomework(student, hsId);
        return hsId;
    }

    /**
     * Returns the NoticeRecords of the current client for one homework and the given receivers in
     * the given status, limited to the HW client type.
     */
    private List<NoticeRecord> notices(long homeworkId, int status, Long... receivers) {
        return noticeRecordDao.getbyHomeworkIdAndRecieverId(client.getId(), Collections.singletonList(homeworkId),
                Arrays.asList(receivers), status, Collections.singletonList(ClientType.HW.getCode()));
    }

    @Test
    void publishingTellsEachStudentAndCountsTheSends() throws Exception {
        erpOrg("测试学校");
        // The homework is set for two students but not yet published.
        long homeworkId = setHomework(Arrays.asList(weight(singleChoice(), 10)), 8001L, 8002L);

        // Publishing leads to one message per student, 2 in all.
        homeworkService.publicHomework(Collections.singletonList(homeworkId));
        assertEquals(HomeworkStatus.PUBLISHED.getStatus(), homeworkListDao.getById(homeworkId).getStatus().intValue());
        List<Map<String, String>> messages = erpMessages();
        assertEquals(2, messages.size());
        for (Map<String, String> m : messages) {
            assertEquals("11", m.get("templateId"));
            assertTrue(m.get("url").contains("/authrization/auth.do?token="));
        }
        // The resend adds one more message per student: each record's count becomes 2 and the ERP
        // holds 4 messages.
        homeworkService.sendAfterPublish(Collections.singletonList(homeworkId));
        List<NoticeRecord> records = notices(homeworkId, HomeworkCompletedStatus.UNCOMPLETED.getStatus(), 8001L, 8002L);
        assertEquals(2, records.size());
        assertEquals(2, records.get(0).getCount().intValue());
        assertEquals(4, erpMessages().size());
    }

    @Test
    void aCorrectedStudentIsToldOnce() throws Exception {
        erpOrg("测试学校");
        long question = singleChoice();
        long homeworkId = publishedHomework(Arrays.asList(weight(question, 10)), 8101L);
        doHomework(8101L, question, "A");

        homeworkService.sendAfterCorrect();
        // Running the job twice still leaves one message, so a corrected student is not told
        // again.
        homeworkService.sendAfterCorrect();
        List<Map<String, String>> messages = erpMessages();
        assertEquals(1, messages.size());
        assertEquals("13", messages.get(0).get("templateId"));
        // studentId carries the ERP student id, not the DoorGod user id.
        assertEquals("8101", messages.get(0).get("studentId"));
        assertEquals(1, notices(homeworkId, HomeworkCompletedStatus.CORRECTED.getStatus(), 8101L).size());
    }

    @Test
    void aTeacherIsRemindedOnceOfAHomeworkLeftToCorrect() throws Exception {
        erpOrg("测试学校");
        // An essay question with no options or answer, so the homework stays to be corrected after
        // both students hand in.
        long essay = question(subject("语文"), QuestionType.QUESTION, null);
        long homeworkId = publishedHomework(Arrays.asList(weight(essay, 10)), 8301L, 8302L);
        doHomework(8301L, essay, "答案一");
        doHomework(8302L, essay, "答案二");

        homeworkService.sendAfterFinish();
        // The reminder is recorded against the teacher's userId, with a single record and a count
        // of 1.
        List<NoticeRecord> records = notices(homeworkId, HomeworkCompletedStatus.NOCORRECT.getStatus(), teacher.getUserId());
        assertEquals(1, records.size());
        assertEquals(1, records.get(0).getCount().intValue());
    }

    @Test
    void studentsTakeTheirNameMobileAndHeadFromTheErp() throws Exception {
        // Both users start with the same old name and mobile. Only the userId column is updated,
        // which links each user to an ERP student.
        DoorGodUser a = user(ClientUserRole.STUDENT, "旧名", "13000000000");
        a.setUserId(erpStudent("张小明", "13900000001", "http://img/a.png"));
        doorGodUserDao.update(a, "userId");
        DoorGodUser b = user(ClientUserRole.STUDENT, "旧名", "13000000000");
        b.setUserId(erpStudent("李小红", "13900000002", "http://img/b.png"));
        doorGodUserDao.update(b, "userId");

        // The sync copies name, mobile and head image URL (stored as cover) from the ERP.
        homeworkService.updateStudentInfo();
        assertEquals(Arrays.asList("张小明", "13900000001", "http://img/a.png"), row(a));
        assertEquals(Arrays.asList("李小红", "13900000002", "http://img/b.png"), row(b));
    }

    private List<String> row(DoorGodUser user) {
        DoorGodUser u = doorGodUserDao.getById(user.getId());
        return Arrays.asList(u.getUserName(), u.getUserMobile(), u.getCover());
    }

    @Test
    void correctedHomeworkGetsItsAverageAndOverdueWorkExpires() {
        long question = singleChoice();
        long homeworkId = publishedHomework(Arrays.asList(weight(question, 10)), 8201L, 8202L);
        doHomework(8201L, question, "A");
        // One student answers right and one wrong, and the test expects the homework score to be
        // 50 after auto-correction.
        doHomework(8202L, question, "B");
        homeworkService.correctHomeWork();
        Homework corrected = homeworkListDao.getById(homeworkId);
        assertEquals(CorrectStatus.CONRRECTED.getStatus(), corrected.getCorrected().intValue());
        assertEquals(50f, corrected.getScore(), 0.001);

        // doHomework left the last student logged in, so the teacher logs in again before setting
        // new homework.
        login(teacher, ClientType.HW);
        long overdueId = publishedHomework(Arrays.asList(weight(question, 10)), 8203L);
        Homework overdue = homeworkListDao.getById(overdueId);
        // The due time is moved a minute into the past, and only latestTime is written.
        overdue.setLatestTime(new Date(System.currentTimeMillis() - 60_000));
        homeworkListDao.update(overdue, "latestTime");
        // The job is expected to mark the student's row for the overdue homework EXPIRED.
        homeworkService.updateOvertimeHomeWorkStatus();
        assertEquals(HomeworkCompletedStatus.EXPIRED.getStatus(),
                homeworkStudentDao.getByHomeworkIds(Collections.singletonList(overdueId), null).get(0).getStatus().intValue());
    }
}
