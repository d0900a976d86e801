package com.ixtavan.tianxiao.dto;

import lombok.Data;

/**
 * A student or teacher of a course as lists show them, with the student's lesson figures.
 */
@Data
public class PersonBaseDto {
    private Long id;
    private Long studentId;
    private Long userId;
    private Long courseId;
    private String name;
    private String pinyinName;
    private String avatarUrl;
    private String mobile;
    private Integer chargeUnit;
    private Integer minusSign;
    private Integer studentClassStatus;
    private String finishClassHourForKexiao;
    private String totalClassHourForKexiao;
}
