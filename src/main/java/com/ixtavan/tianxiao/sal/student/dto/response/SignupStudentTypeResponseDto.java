package com.ixtavan.tianxiao.sal.student.dto.response;

import lombok.Data;

/**
 * Whether a sign-up is for a new or an existing student (SignupStudentType), with that student's id.
 */
@Data
public class SignupStudentTypeResponseDto {

    private Long studentId;
    private Integer type;
    /** 1 when the caller should confirm the student (name or mobile changed). */
    private Integer needUserCheck;
    private String studentAvatar;
}
