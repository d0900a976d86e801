/*
 * Serializable Lombok request holder for filling course info in a signup, with student, operator,
 * org and purchase ids, signup type, remark, the course entries and HTTP headers.
 */
package com.ixtavan.tianxiao.biz.signup.dto.request;

import com.ixtavan.tianxiao.biz.signup.dto.SignupCourseInfoDto;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

@Data
public class FillCourseInfoRequestDto implements Serializable {

    private static final long serialVersionUID = 363423171246926389L;

    private String studentName;

    private String studentMobile;

    private String operator;

    private Long signupPurchaseId; //POS购买 orgcourse对应的所有purchase为同一批purchase

    private int signupType;//报名方式

    private String remark;

    private Long orgId;

    private Long orgNumber;

    private List<SignupCourseInfoDto> courseInfos;

    private Collection<Header> headers;

    /**
     * Returns "" for a null, empty or whitespace-only remark, so callers never get null; it also
     * writes "" into the field, so the stored value changes on that read.
     */
    public String getRemark() {
        if(StringUtils.isBlank(remark)){
            remark = "";
        }
        return remark;
    }

}
