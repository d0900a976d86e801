/*
 * Carries signup course info plus the lessons and money moved in a transfer, what is left in the
 * source class, and when the transfer happened.
 */
package com.ixtavan.tianxiao.sal.signup.dto.response;

import com.ixtavan.tianxiao.sal.signup.dto.SignupCourseInfoDto;

import java.util.Date;

import lombok.Data;

@Data
public class TransferCourseInfoDto extends SignupCourseInfoDto {
    private int transferLessonCount;
    private double transferClassMoney;
    private int classLeftCount;
    private double classLeftMoney;
    private Date transferTime;
}
