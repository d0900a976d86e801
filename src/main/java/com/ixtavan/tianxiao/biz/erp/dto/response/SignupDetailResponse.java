/*
 * Extends signup info with refund records, course info, total refund money and profit, each with a
 * plain getter and setter. Nothing here computes the money fields.
 */
package com.ixtavan.tianxiao.biz.erp.dto.response;

import com.ixtavan.tianxiao.sal.organization.finance.dto.SignupRefundResponse;
import com.ixtavan.tianxiao.sal.signup.dto.SignupCourseInfoDto;
import com.ixtavan.tianxiao.sal.signup.dto.response.OrgSingupInfoDto;

import java.util.List;

public class SignupDetailResponse extends OrgSingupInfoDto {

    /**
     * Starts null, unlike courseInfo, so callers must check it before iterating.
     */
    private List<SignupRefundResponse> signupRefundDto;

    /**
     * Starts as an empty object, so getCourseInfo returns non-null until a setter passes null.
     */
    private SignupCourseInfoDto courseInfo = new SignupCourseInfoDto();
    /**
     * Both amounts default to 0.0 and are stored as double.
     */
    private double totalRefundMoney;
    private double profit;

    public List<SignupRefundResponse> getSignupRefundDto() {
        return signupRefundDto;
    }

    public void setSignupRefundDto(List<SignupRefundResponse> signupRefundDto) {
        this.signupRefundDto = signupRefundDto;
    }

    public double getTotalRefundMoney() {
        return totalRefundMoney;
    }

    public void setTotalRefundMoney(double totalRefundMoney) {
        this.totalRefundMoney = totalRefundMoney;
    }

    public double getProfit() {
        return profit;
    }

    public void setProfit(double profit) {
        this.profit = profit;
    }

    public SignupCourseInfoDto getCourseInfo() {
        return courseInfo;
    }

    public void setCourseInfo(SignupCourseInfoDto courseInfo) {
        this.courseInfo = courseInfo;
    }
}
