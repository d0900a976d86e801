/*
 * Carries a signup purchase id and a course id as a request object on top of BaseDto, through
 * plain getters and setters.
 */
package com.ixtavan.tianxiao.sal.organization.finance.dto;

import com.ixtavan.tianxiao.dto.BaseDto;

public class SignupDetailRequest extends BaseDto {

    /**
     * 报名购买编号
     */
    private Long signupPurchaseId;

    /**
     * 课程ID
     */
    private Long courseId;

    public Long getSignupPurchaseId() {
        return signupPurchaseId;
    }

    public void setSignupPurchaseId(Long signupPurchaseId) {
        this.signupPurchaseId = signupPurchaseId;
    }

    public Long getCourseId() {
        return courseId;
    }

    public void setCourseId(Long courseId) {
        this.courseId = courseId;
    }

}
