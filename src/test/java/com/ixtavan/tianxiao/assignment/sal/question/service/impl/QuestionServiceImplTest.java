/*
 * Tests of the question service over questions seeded through AssignmentTestBase helpers. The
 * first test searches by subject and type with a PageDto that the search fills in, then reads one
 * question back with its subject name, options and answer. The second expects a question held by a
 * published homework to refuse deletion with IS_USED, while a question held only by a draft is
 * deleted and removed from that draft.
 */
package com.ixtavan.tianxiao.assignment.sal.question.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixtavan.tianxiao.assignment.AssignmentTestBase;
import com.ixtavan.tianxiao.assignment.common.enums.AssignmentErrorCode;
import com.ixtavan.tianxiao.assignment.common.enums.QuestionType;
import com.ixtavan.tianxiao.assignment.common.exception.BusinessException;
import com.ixtavan.tianxiao.assignment.dal.homework.dao.HomeworkListDao;
import com.ixtavan.tianxiao.assignment.dal.homework.po.Homework;
import com.ixtavan.tianxiao.assignment.dal.question.dao.QuestionDao;
import com.ixtavan.tianxiao.assignment.sal.question.dto.QuestionBasicDto;
import com.ixtavan.tianxiao.assignment.sal.question.dto.QuestionInfoResp;
import com.ixtavan.tianxiao.assignment.sal.question.dto.QuestionSearchDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class QuestionServiceImplTest extends AssignmentTestBase {

    @Autowired
    private QuestionDao questionDao;
    @Autowired
    private HomeworkListDao homeworkListDao;

    @Test
    void questionsAreAddedListedAndShown() {
        long math = subject("数学");
        long single = question(math, QuestionType.SINGLE, Arrays.asList("A. 1", "B. 2"), "B. 2");
        // A FILL question of the same subject and a SINGLE question of another subject are the
        // ones the search must leave out, so it has to match both subject and type.
        question(math, QuestionType.FILL, null, "3");
        question(subject("英语"), QuestionType.SINGLE, Arrays.asList("yes", "no"), "yes");

        QuestionSearchDto search = new QuestionSearchDto();
        search.setSubjectId(math);
        search.setQuestionType(QuestionType.SINGLE.getType());
        PageDto page = new PageDto();
        List<QuestionBasicDto> found = questionService.getQuestions(search, page);
        assertEquals(1, found.size());
        assertEquals(single, found.get(0).getId().longValue());
        // After getQuestions the page holds the total match count, here 1.
        assertEquals(1, page.getCount().intValue());

        QuestionInfoResp shown = questionService.getQuestion(single);
        assertEquals("数学", shown.getSubjectName());
        assertEquals(Arrays.asList("A. 1", "B. 2"), shown.getOptions());
        assertEquals(Arrays.asList("B. 2"), shown.getAnswer());
    }

    @Test
    void aQuestionOfPublishedHomeworkStaysAndADraftLosesIt() {
        long math = subject("数学");
        long used = question(math, QuestionType.FILL, null, "1");
        long inDraft = question(math, QuestionType.FILL, null, "2");
        publishedHomework(Arrays.asList(weight(used, 10)), 11L);
        // The draft holds both questions, so deleting inDraft changes a homework that also keeps
        // used.
        long draft = arrangementWorkService.saveRoughDraft(Arrays.asList(weight(inDraft, 10), weight(used, 10)));

        BusinessException e = assertThrows(BusinessException.class, () -> questionService.delQuestion(used));
        assertEquals(AssignmentErrorCode.IS_USED, e.getErrorCode());

        questionService.delQuestion(inDraft);
        assertNull(questionDao.getQuestionById(inDraft));
        Homework left = homeworkListDao.getById(draft);
        // With inDraft gone the draft's count drops from 2 to 1, and used is the only selected id
        // left.
        assertEquals(1, left.getCount().intValue());
        assertEquals(Arrays.asList(used), arrangementWorkService.getSelectedQuestion(draft).getIds());
    }
}
