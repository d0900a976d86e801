package com.ixtavan.tianxiao.sal.kexiao.dto;

import java.util.List;

import lombok.Data;

/**
 * Info of the DEL_STUDENT_LESSON, CANCEL_SIGN and STUDENT_LESSON_CHANGE change logs: the student lessons concerned.
 */
@Data
public class StudentLessonInfo {

    private List<Long> stuLessonIds;
}
