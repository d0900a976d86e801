package com.ixtavan.tianxiao.sal.course.dto.response;

import java.util.Date;

import lombok.Data;

/**
 * A course with its signed-up students and how many of them still lack consumption (kexiao) info.
 */
@Data
public class CourseSignupInfoDto {
    private Long courseId;
    private String courseName;
    private Integer studentNum;
    private Integer noKexiaoInfoStuNum;
    private Date createTime;
    private Date startTime;
    // 分
    private Long price;
    private Integer chargeType;
    private Date addTime;
    private String operator;
}
