package com.ixtavan.tianxiao.sal.kexiao.dto;

import java.util.List;

import lombok.Data;

/**
 * Info of an ADD_SIGNUP_INFO change log: the users whose signup info of a course was completed.
 */
@Data
public class SignUpCourseInfo {

    private List<SingUpCourseBase> singUpCourseList;

    @Data
    public static class SingUpCourseBase {

        private Long orgCourseId;

        private Long userId;
    }
}
