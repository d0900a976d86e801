package com.ixtavan.tianxiao.sal.course.dto.response;

import lombok.Data;

/**
 * A student of a course in the course's student lists, with lesson and minute figures.
 */
@Data
public class StudentResponseDto {
    private Long studentId;
    private String name;
    private String mobile;
    private String weixin;
    private String avatarUrl;
    private String pinyin;
    private String initial;
    private Integer status;
    private Integer chargeUnit;
    private Integer signuped;
    private Integer minusSign;
    private Integer remainClassHour;
    private Integer remainClassTime;
    private Integer finishedLessons;
    private Integer arrangedLessons;
    private Integer paidLessons;
    private Integer finishedMinutes;
    private Integer arrangedMinutes;
    private Integer paidMinutes;
}
