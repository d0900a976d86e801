package com.ixtavan.tianxiao.sal.teacher.dto;

import lombok.Data;

/**
 * An org teacher bound to a WeChat open id (weixin), with the name and the first class name of the teacher.
 */
@Data
public class OrgTeachersDto {
    private Long id;
    private Long orgId;
    private Long userId;
    private String mobile;
    private String weixin;
    private Long teacherId;
    private String name;
    private String className;
}
