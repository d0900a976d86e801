/*
 * Tests of the subject and knowledge-point services: subject lists with question counts, a keyword
 * that matches part of a name, unique names, and deletion refused while a subject has a knowledge
 * point or a question. The code helper turns a call expected to throw BusinessException into its
 * error code, so each rule fits one assertion.
 */
package com.ixtavan.tianxiao.assignment.sal.system.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixtavan.tianxiao.assignment.AssignmentTestBase;
import com.ixtavan.tianxiao.assignment.common.enums.AssignmentErrorCode;
import com.ixtavan.tianxiao.assignment.common.enums.QuestionType;
import com.ixtavan.tianxiao.assignment.common.exception.BusinessException;
import com.ixtavan.tianxiao.assignment.sal.system.dto.SubjectRespDto;
import com.ixtavan.tianxiao.assignment.sal.system.dto.SubjectTypeBaseDto;
import com.ixtavan.tianxiao.assignment.sal.system.service.SubjectTypeService;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class SubjectServiceImplTest extends AssignmentTestBase {

    @Autowired
    private SubjectTypeService subjectTypeService;

    @Test
    void subjectsAndKnowledgePointsListWithTheirQuestionCounts() {
        long math = subject("数学");
        long english = subject("英语");
        long algebra = subjectTypeService.save(type(math, "代数"));
        question(math, QuestionType.SINGLE, Arrays.asList("1", "2"), "1");
        // A QUESTION-type question with no options and no answer still counts, giving math 2.
        question(math, QuestionType.QUESTION, null);

        // A null keyword lists all subjects; expecting 2 means no other subjects may exist at this
        // point.
        List<SubjectRespDto> subjects = subjectService.getSubjectList(null);
        assertEquals(2, subjects.size());
        for (SubjectRespDto dto : subjects) {
            // The subject name is the failure message, so a failure names the subject whose count
            // was wrong.
            assertEquals(dto.getId() == math ? 2L : 0L, dto.getCount().longValue(), dto.getName());
        }
        assertEquals(algebra, subjectTypeService.getSubjectTypeList(math).get(0).getId().longValue());
        assertEquals(0, subjectTypeService.getSubjectTypeList(english).size());
    }

    @Test
    void subjectsAreListedByAPartOfTheirName() {
        long math = subject("高中数学");
        subject("英语");
        List<SubjectRespDto> found = subjectService.getSubjectList("数学");
        assertEquals(1, found.size());
        assertEquals(math, found.get(0).getId().longValue());
    }

    @Test
    void namesAreUniqueAndSubjectsInUseAreNotDeleted() {
        long math = subject("数学");
        long geometry = subjectTypeService.save(type(math, "几何"));
        assertEquals(AssignmentErrorCode.IS_EXIST, code(() -> subjectService.save("数学")));
        assertEquals(AssignmentErrorCode.IS_EXIST, code(() -> subjectTypeService.save(type(math, "几何"))));
        // math has no question yet, so the knowledge point made above is what marks it as used.
        assertEquals(AssignmentErrorCode.IS_USED, code(() -> subjectService.delete(math)));

        subjectTypeService.delete(geometry);
        long english = subject("英语");
        question(english, QuestionType.FILL, null, "apple");
        // A question alone also blocks deleting english.
        assertEquals(AssignmentErrorCode.IS_USED, code(() -> subjectService.delete(english)));

        subjectService.delete(math);
        // Only english remains once math is deleted, and the deleted name can then be saved again.
        assertEquals(1, subjectService.getAllSubjects().size());
        subjectService.save("数学");
    }

    private static SubjectTypeBaseDto type(long subjectId, String name) {
        SubjectTypeBaseDto dto = new SubjectTypeBaseDto();
        dto.setSubjectId(subjectId);
        dto.setName(name);
        return dto;
    }

    /**
     * Fails the test if the call throws nothing or an exception of another type.
     */
    static Object code(Runnable call) {
        return assertThrows(BusinessException.class, call::run).getErrorCode();
    }
}
