package com.ixtavan.tianxiao.sal.student.dto.response.pc;

import lombok.Data;

/**
 * A student offered when signing up: id, name and mobile.
 */
@Data
public class SignupStudentListDto {

    private Long studentId;
    private String name;
    private String mobile;
}
