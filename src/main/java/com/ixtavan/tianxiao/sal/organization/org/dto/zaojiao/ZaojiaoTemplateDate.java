/*
 * Holds a list of OrgHotCourseDto entries as a BaseDto.
 */
package com.ixtavan.tianxiao.sal.organization.org.dto.zaojiao;

import com.ixtavan.tianxiao.dto.BaseDto;
import com.ixtavan.tianxiao.sal.organization.org.dto.k12.OrgHotCourseDto;

import lombok.Data;

import java.util.List;

/**
 * Lombok generates the accessors, equals, hashCode and toString.
 */
@Data
public class ZaojiaoTemplateDate extends BaseDto {

    private List<OrgHotCourseDto> classifyCourseList;

}
