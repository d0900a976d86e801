package com.ixtavan.tianxiao.biz.erp.dto.request;

import lombok.Data;

/**
 * Edit of one lesson from fast sign-in: only the fields given are changed; times are HH:mm.
 */
@Data
public class FastSignInLessonEditRequestDto {

    private Long lessonId;
    private Long courseId;
    private Long roomId;
    private Long teacherId;
    private String startTime;
    private String endTime;
    private String lessonName;
}
