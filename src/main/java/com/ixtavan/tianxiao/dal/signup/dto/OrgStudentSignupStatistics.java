/*
 * Holds a student's paid amount for an organization course and whether signup info is complete.
 */
package com.ixtavan.tianxiao.dal.signup.dto;

import lombok.Data;

@Data
public class OrgStudentSignupStatistics {
    private Long userId;//学生ID
    private Long courseId;//机构课程id
    private Long payMoney;//已支付金额
    private Long chargeUnitStatus;//购买课程是否需要填写完信息
    //是否填写将报名信息
    public boolean isInfoFillOver(){
        // A null status throws NullPointerException on unboxing.
        return this.chargeUnitStatus == 0;
    }
}
