/*
 * Tests the student side of homework: listing assigned homework, reading the paper, answering
 * question by question, submitting, and the scores and correction states that follow. The homework
 * helper signs the teacher in under a client type, makes one SINGLE and one MULTI math question,
 * keeps their ids in single and multi, adds any extra questions at weight 10 and publishes the lot
 * for student 7001. The student helper then signs that student in under the same client type.
 * Answers go through submitQuestions, keyed by the homework-student id taken from the student's
 * list.
 */
package com.ixtavan.tianxiao.assignment.sal.webchat.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.assignment.AssignmentTestBase;
import com.ixtavan.tianxiao.assignment.common.enums.ClientType;
import com.ixtavan.tianxiao.assignment.common.enums.CorrectStatus;
import com.ixtavan.tianxiao.assignment.common.enums.HomeworkCompletedStatus;
import com.ixtavan.tianxiao.assignment.common.enums.QuestionType;
import com.ixtavan.tianxiao.assignment.common.exception.BusinessException;
import com.ixtavan.tianxiao.assignment.common.model.BaseLoginUser;
import com.ixtavan.tianxiao.assignment.dal.homework.dao.HomeworkStudentAnswerDao;
import com.ixtavan.tianxiao.assignment.dal.homework.dao.HomeworkStudentDao;
import com.ixtavan.tianxiao.assignment.dal.homework.dto.HomeworkListRespDto;
import com.ixtavan.tianxiao.assignment.dal.homework.po.HomeworkStudent;
import com.ixtavan.tianxiao.assignment.sal.arrangementwork.dto.QuestionIdAndScoreDto;
import com.ixtavan.tianxiao.assignment.sal.webchat.dto.ImageDto;
import com.ixtavan.tianxiao.assignment.sal.webchat.dto.QuestionAnswerDto;
import com.ixtavan.tianxiao.assignment.sal.webchat.dto.getallquestions.HomeworkStudentInfoDto;
import com.ixtavan.tianxiao.assignment.sal.webchat.dto.getallquestions.QuestionDetailDto;
import com.ixtavan.tianxiao.assignment.sal.webchat.dto.getallquestions.QuestionsToAnswerDto;
import com.ixtavan.tianxiao.assignment.sal.webchat.service.DoHomeworkService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;

class DoHomeworkServiceImplTest extends AssignmentTestBase {

    @Autowired
    private DoHomeworkService doHomeworkService;
    @Autowired
    private HomeworkStudentDao homeworkStudentDao;
    @Autowired
    private HomeworkStudentAnswerDao homeworkStudentAnswerDao;
    @Autowired
    private StringRedisTemplate redisTemplate;

    /**
     * Overwritten by every call to homework, so after a second call they hold the ids of the
     * newest questions.
     */
    private long single;
    private long multi;

    /**
     * Returns the published homework's id; singleWeight and multiWeight weigh the two questions it
     * makes.
     */
    private long homework(ClientType type, float singleWeight, float multiWeight, long... more) {
        login(teacher, type);
        long math = subject("数学");
        single = question(math, QuestionType.SINGLE, Arrays.asList("A", "B"), "A");
        multi = question(math, QuestionType.MULTI, Arrays.asList("A", "B", "C"), "A", "C");
        List<QuestionIdAndScoreDto> qs = new ArrayList<>(Arrays.asList(weight(single, singleWeight), weight(multi, multiWeight)));
        for (long q : more) {
            qs.add(weight(q, 10));
        }
        return publishedHomework(qs, 7001L);
    }

    private BaseLoginUser student(ClientType type) {
        return login(studentUser(7001L), type);
    }

    /**
     * Returns submitQuestions' result: the answer record's id, or -1 when a first answer is
     * refused, as the last test shows.
     */
    private long answer(BaseLoginUser student, long homeworkStudentId, long questionId, String... answer) {
        QuestionAnswerDto dto = new QuestionAnswerDto();
        dto.setHomeworkStudentId(homeworkStudentId);
        dto.setQuestionId(questionId);
        dto.setAnswer(Arrays.asList(answer));
        return doHomeworkService.submitQuestions(student, dto);
    }

    @Test
    void studentListsDoesAndSubmitsHomework() {
        long homeworkId = homework(ClientType.HW, 5, 5);
        BaseLoginUser student = student(ClientType.HW);

        List<HomeworkListRespDto> list = doHomeworkService.getHomeworkList(student, new PageDto());
        assertEquals(1, list.size());
        assertEquals(homeworkId, list.get(0).getHomeworkId());
        long hsId = list.get(0).getHomeworkStudentId();

        HomeworkStudentInfoDto paper = doHomeworkService.getAllQuestions(student, hsId);
        assertEquals(2, paper.getQuestions().size());
        answer(student, hsId, single, "A");
        // The MULTI answer is given out of order, and the full score below shows the order is not
        // counted.
        answer(student, hsId, multi, "C", "A");
        assertEquals(hsId, doHomeworkService.submitHomework(student, hsId));

        HomeworkStudent done = homeworkStudentDao.getById(hsId);
        // With both answers fully right the HW homework is CORRECTED at once on submit and scores
        // 100, the mean of the two questions' 100 each.
        assertEquals(HomeworkCompletedStatus.CORRECTED.getStatus(), done.getStatus().intValue());
        assertEquals(100f, done.getScore(), 0.001);
        HomeworkStudentInfoDto detail = doHomeworkService.getHomeworkStudentDetail(student, hsId);
        // The detail's score is expected at 200, twice the stored 100, for the same two questions.
        assertEquals(2 * 100f, detail.getScore(), 0.001);
        // Once the homework is submitted, a further answer is refused with BusinessException.
        assertThrows(BusinessException.class, () -> answer(student, hsId, single, "B"));
    }

    @Test
    void theQuestionsOfACorrectedHomeworkShowTheirScores() {
        homework(ClientType.HW, 5, 5);
        BaseLoginUser student = student(ClientType.HW);
        long hsId = doHomeworkService.getHomeworkList(student, new PageDto()).get(0).getHomeworkStudentId();
        answer(student, hsId, single, "A");
        // Built by hand to attach an image URL to a partial MULTI answer.
        QuestionAnswerDto withImage = new QuestionAnswerDto();
        withImage.setHomeworkStudentId(hsId);
        withImage.setQuestionId(multi);
        withImage.setAnswer(Arrays.asList("A"));
        ImageDto image = new ImageDto();
        image.setUrl("http://img/answer.png");
        withImage.setAnswerImage(Arrays.asList(image));
        doHomeworkService.submitQuestions(student, withImage);
        doHomeworkService.submitHomework(student, hsId);

        Map<Long, QuestionDetailDto> shown = doHomeworkService.getAllQuestions(student, hsId).getQuestions().stream()
                .collect(Collectors.toMap(QuestionDetailDto::getQuestionId, q -> q));
        // After submit the right SINGLE answer shows as corrected with its 100, and multi returns
        // the submitted image as a URL list.
        assertEquals(CorrectStatus.CONRRECTED.getStatus(), shown.get(single).getCorrectStatus());
        assertEquals(100f, shown.get(single).getCorrectScore(), 0.001);
        assertEquals(Arrays.asList("http://img/answer.png"), shown.get(multi).getStudentAnswerImage());
    }

    @Test
    void homeworkScoresAverageAndExamScoresAreWeighted() {
        homework(ClientType.HW, 5, 5);
        BaseLoginUser student = student(ClientType.HW);
        long hsId = doHomeworkService.getHomeworkList(student, new PageDto()).get(0).getHomeworkStudentId();
        answer(student, hsId, single, "A");
        // A superset answer to MULTI earns nothing: 100 for single and 0 for multi average to 50.
        answer(student, hsId, multi, "A", "B", "C");
        doHomeworkService.submitHomework(student, hsId);
        assertEquals(50f, homeworkStudentDao.getById(hsId).getScore(), 0.001);

        newClientAndTeacher();
        long essay = question(subject("语文"), QuestionType.QUESTION, null);
        // Weights of 30, 20 and 10 for single, multi and the essay make 60 in all.
        homework(ClientType.EXAM, 30, 20, essay);
        student = student(ClientType.EXAM);
        hsId = doHomeworkService.getHomeworkList(student, new PageDto()).get(0).getHomeworkStudentId();
        answer(student, hsId, single, "A");
        // single is right and multi is answered with a repeated C; the expected 50 is single's 30
        // of the 60, so multi and the unanswered essay add nothing.
        answer(student, hsId, multi, "C", "A", "C");
        doHomeworkService.submitHomework(student, hsId);
        HomeworkStudent exam = homeworkStudentDao.getById(hsId);
        assertEquals(50f, exam.getScore(), 0.001);
        // The essay still waits for correction, so the exam stays NOCORRECT after submit.
        assertEquals(HomeworkCompletedStatus.NOCORRECT.getStatus(), exam.getStatus().intValue());
    }

    @Test
    void theDetailShowsUncorrectedEssaysUnscored() {
        long chinese = subject("语文");
        long essay = question(chinese, QuestionType.QUESTION, null);
        long blankEssay = question(chinese, QuestionType.QUESTION, null);
        homework(ClientType.EXAM, 30, 20, essay, blankEssay);
        BaseLoginUser student = student(ClientType.EXAM);
        long hsId = doHomeworkService.getHomeworkList(student, new PageDto()).get(0).getHomeworkStudentId();
        answer(student, hsId, single, "A");
        answer(student, hsId, essay, "春眠不觉晓");
        doHomeworkService.submitHomework(student, hsId);

        HomeworkStudentInfoDto detail = doHomeworkService.getHomeworkStudentDetail(student, hsId);
        // Only single is answered right; multi is left unanswered and the essays are not yet
        // scored, so the count is 1.
        assertEquals(1, detail.getRightNum().intValue());
        // get() throws NoSuchElementException if the detail has no QUESTION group.
        List<QuestionsToAnswerDto> essays = detail.getQuestionTypes().stream()
                .filter(t -> t.getQuestionType() == QuestionType.QUESTION.getType()).findFirst().get().getList();
        assertEquals(2, essays.size());
        for (QuestionsToAnswerDto e : essays) {
            // Both the answered essay and the blank one show UNCONRRECT with score 0.
            assertEquals(CorrectStatus.UNCONRRECT.getStatus(), e.getCorrectStatus().intValue());
            assertEquals(0f, e.getCorrectScore(), 0.001);
        }
    }

    @Test
    void aSecondFirstAnswerWithinAMinuteIsRefused() {
        homework(ClientType.HW, 5, 5);
        BaseLoginUser student = student(ClientType.HW);
        long hsId = doHomeworkService.getHomeworkList(student, new PageDto()).get(0).getHomeworkStudentId();
        long answerId = answer(student, hsId, single, "B");
        // The key must be spelled exactly as the service writes it, from the homework-student id
        // and the question id, for getExpire and delete to reach it.
        String key = "tx:hw:TIANXIAO_HOMEWORK_" + hsId + "_" + single;
        Long ttl = redisTemplate.getExpire(key);
        // getExpire returns the seconds left, -2 for a missing key and -1 for a key with no
        // expiry, so this demands a live key set for at most a minute.
        assertTrue(ttl != null && ttl > 0 && ttl <= 60);

        // While the record exists, a second answer within the minute updates it and returns the
        // same id.
        assertEquals(answerId, answer(student, hsId, single, "A"));
        assertEquals("A", homeworkStudentAnswerDao.getStudentHomework(hsId, single).getAnswer());
        homeworkStudentAnswerDao.delById(answerId);
        // With the record gone but the key still live, the answer is refused with -1 and nothing
        // is written.
        assertEquals(-1, answer(student, hsId, single, "A"));
        assertNull(homeworkStudentAnswerDao.getStudentHomework(hsId, single));
        redisTemplate.delete(key);
        // Deleting the key lifts the guard, and the same answer now makes a new record.
        assertTrue(answer(student, hsId, single, "A") > 0);
    }
}
