/*
 * Lombok data holder pairing a course id with its course type.
 */
package com.ixtavan.tianxiao.sal.organization.org.dto;

import com.ixtavan.tianxiao.dto.BaseDto;

import lombok.Data;

@Data
public class TemplateCourseDto extends BaseDto {
    private Integer courseType;
    private Integer courseId;
}
