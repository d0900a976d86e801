/*
 * Lombok data holder for a user id, course id, buy count and pay money.
 */
package com.ixtavan.tianxiao.dal.signup.po;

import lombok.Data;

@Data
public class OrgStudentSignupStatistics {

    private Long userId;
    private Long courseId;
    private Long buyCount;
    private Long payMoney;
}
