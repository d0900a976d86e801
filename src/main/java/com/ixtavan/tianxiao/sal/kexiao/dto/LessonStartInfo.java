package com.ixtavan.tianxiao.sal.kexiao.dto;

import java.util.List;

import lombok.Data;

/**
 * Info of a START change log: the student lessons whose lesson started, with the LessonStatus they reached.
 */
@Data
public class LessonStartInfo {

    private List<Long> stuLessonIds;

    private Integer status;
}
