package com.ixtavan.tianxiao.sal.kexiao.dto;

import java.util.List;

import lombok.Data;

/**
 * Info of a DEL_LESSON change log: the deleted class lessons.
 */
@Data
public class ClassLessonInfo {

    private List<Long> lessonIds;
}
