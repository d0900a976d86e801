package com.ixtavan.tianxiao.biz.erp.dto.request;

import java.util.List;

import lombok.Data;

/**
 * Edit of several lessons of a course from fast sign-in: only the fields given are changed; times
 * are HH:mm.
 */
@Data
public class FastSignInLessonsEditRequestDto {

    private Long orgId;
    private Long courseId;
    private List<Long> lessonId;
    private Long roomId;
    private Long teacherId;
    private String startTime;
    private String endTime;
    private String lessonName;
}
