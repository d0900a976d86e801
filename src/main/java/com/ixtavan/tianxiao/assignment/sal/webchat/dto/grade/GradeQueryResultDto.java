package com.ixtavan.tianxiao.assignment.sal.webchat.dto.grade;

import lombok.Data;

/**
 * A student found by a grade look-up (score id masked with MD5Utils.KL, mobile partly hidden).
 */
@Data
public class GradeQueryResultDto {

    private String studentGradeId;
    private String name;
    private String mobile;
    private String headUrl;
}
