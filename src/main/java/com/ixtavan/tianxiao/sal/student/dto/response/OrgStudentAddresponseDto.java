package com.ixtavan.tianxiao.sal.student.dto.response;

import lombok.Data;

/**
 * The student added: its id and its user's id and number.
 */
@Data
public class OrgStudentAddresponseDto {

    private Long studentId;
    private Long userId;
    private Long userNumber;
}
