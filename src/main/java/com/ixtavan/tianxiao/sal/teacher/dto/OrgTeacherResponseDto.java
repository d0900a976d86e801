package com.ixtavan.tianxiao.sal.teacher.dto;

import lombok.Data;

/**
 * A teacher of an org by its teacher (user) id: name and avatar URL.
 */
@Data
public class OrgTeacherResponseDto {
    private Long teacherId;
    private String teacherName;
    private String mobile;
    private String avatar;
}
