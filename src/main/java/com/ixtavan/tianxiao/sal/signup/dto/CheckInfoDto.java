/*
 * Lombok-generated accessors hold one signed-up course's name, type, signup time, prices, lesson
 * count and finished count.
 */
package com.ixtavan.tianxiao.sal.signup.dto;

import lombok.Data;

import java.util.Date;

@Data
public class CheckInfoDto {

	private Long courseId;
    private String courseName;
    private Date signupTime;
    private Integer finishCount;
    private Double price;
    private Double payPrice;
    private Integer lesssonCount;
    private Integer signupCourseId;
    private Integer courseType;
    
}
