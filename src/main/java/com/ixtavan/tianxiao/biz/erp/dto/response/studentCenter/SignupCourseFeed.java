/*
 * A timeline entry for a course signup: the base feed fields, plus a data block with the operator,
 * course name and content, and the price and amount kept as strings.
 */
package com.ixtavan.tianxiao.biz.erp.dto.response.studentCenter;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class SignupCourseFeed extends UCStudentFeed {

    private SignupData data;

    @Data
    public static class SignupData {
        private String opName;
        private String opAvatar;
        private Date createTime;
        private String courseName;
        private String content;
        private String price;
        private String amount;
    }
}
