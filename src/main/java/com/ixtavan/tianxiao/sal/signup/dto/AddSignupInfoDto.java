/*
 * Lombok-generated accessors carry the course, student, pay count and paid price for adding a
 * signup.
 */
package com.ixtavan.tianxiao.sal.signup.dto;

import lombok.Data;

@Data
public class AddSignupInfoDto {

	private Long courseId;
    private Integer payCount;
    private Long payPrice;
    private Integer signupCourseId;
    private Long studentId;
    
}
