package com.ixtavan.tianxiao.sal.card.dto;

import java.util.Date;

import lombok.Data;

/**
 * One times card sign record with its student and, once bound, its lesson.
 */
@Data
public class TxCardSignDto {
    private Long id;
    private Long studentId;
    private Long userId;
    private Long studentLessonId;
    private String studentName;
    private Integer studentGender;
    private String studentMobile;
    private String lessonName;
    private Date startTime;
    private Date endTime;
    private String teacherName;
    private Date signTime;
    private String remark;
}
