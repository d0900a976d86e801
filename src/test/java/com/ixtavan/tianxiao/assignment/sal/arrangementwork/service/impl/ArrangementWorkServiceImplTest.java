/*
 * Integration tests of the arrangement-work service over data seeded through AssignmentTestBase
 * helpers. One test seeds two ERP classes and expects getAllStudents to return each class by id,
 * with its name and its students in seeded order. The other builds a homework of three weighted
 * questions and expects getSelectedQuestion to count them by type.
 */
package com.ixtavan.tianxiao.assignment.sal.arrangementwork.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixtavan.tianxiao.assignment.AssignmentTestBase;
import com.ixtavan.tianxiao.assignment.common.dto.StudentDto;
import com.ixtavan.tianxiao.assignment.common.dto.StudentRespDto;
import com.ixtavan.tianxiao.assignment.common.enums.QuestionType;
import com.ixtavan.tianxiao.assignment.sal.arrangementwork.dto.QuestionOverviewDto;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ArrangementWorkServiceImplTest extends AssignmentTestBase {

    @Test
    void allStudentsAreTheErpClassesWithTheirStudents() throws Exception {
        // A random id in [1,000,000, 1,000,000,000) keeps these classes apart from rows left by
        // other runs; classB is the next id, so the two always differ.
        long classA = ThreadLocalRandom.current().nextLong(1_000_000, 1_000_000_000);
        long classB = classA + 1;
        erpClass(classA, "一班", erpStudent("张一", "13700000001", ""), erpStudent("张二", "13700000002", ""));
        erpClass(classB, "二班", erpStudent("李三", "13700000003", ""));

        // The merge function keeps the later entry when two results share an id, so toMap does not
        // throw on duplicates.
        Map<Long, StudentRespDto> classes = arrangementWorkService.getAllStudents().stream()
                .collect(Collectors.toMap(StudentRespDto::getId, c -> c, (a, b) -> b));
        assertEquals("一班", classes.get(classA).getName());
        assertEquals(Arrays.asList("张一", "张二"), names(classes.get(classA)));
        assertEquals(Arrays.asList("李三"), names(classes.get(classB)));
    }

    private static List<String> names(StudentRespDto classInfo) {
        return classInfo.getStudents().stream().map(StudentDto::getName).collect(Collectors.toList());
    }

    @Test
    void selectedQuestionsAreCountedByType() {
        long math = subject("数学");
        long single1 = question(math, QuestionType.SINGLE, Arrays.asList("A", "B"), "A");
        long single2 = question(math, QuestionType.SINGLE, Arrays.asList("A", "B"), "B");
        long multi = question(math, QuestionType.MULTI, Arrays.asList("A", "B", "C"), "A", "C");
        long homeworkId = setHomework(Arrays.asList(weight(single1, 10), weight(single2, 10), weight(multi, 10)), 6001L);

        // This toMap has no merge function and throws IllegalStateException on a repeated type, so
        // each type must appear once: the two SINGLE questions fold into one entry with count 2.
        Map<Integer, Integer> counts = arrangementWorkService.getSelectedQuestion(homeworkId).getDetails().stream()
                .collect(Collectors.toMap(QuestionOverviewDto::getType, QuestionOverviewDto::getCount));
        assertEquals(Map.of(QuestionType.SINGLE.getType(), 2, QuestionType.MULTI.getType(), 1), counts);
    }
}
