package com.ixtavan.tianxiao.sal.course.dto.response;

import lombok.Data;

/**
 * A teacher of an org or course.
 */
@Data
public class TeacherResponseDto {
    private Long teacherId;
    private Long teacherNumber;
    private String teacherName;
    private String mobile;
    private String avatar;
    private Long branchId;
    private Integer schoolAge;
}
