package com.ixtavan.tianxiao.biz.student.dto.response;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A student's form as shown: the student's info, the form's fields with their values, and (when asked
 * for) the balance of the student's finance account in yuan.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class OrgStudentResponse extends OrgStudentInfo {
    private Double balance;
}
