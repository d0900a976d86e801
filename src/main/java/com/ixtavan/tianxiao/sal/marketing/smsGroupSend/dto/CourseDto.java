/*
 * Copies an org course's id and name into the DTO for the group SMS course list; buildDto leaves
 * avatarUrl null.
 */
package com.ixtavan.tianxiao.sal.marketing.smsGroupSend.dto;

import com.ixtavan.tianxiao.dal.org.po.OrgCourse;

import lombok.Data;

/**
 * A course whose students can receive a group SMS.
 */
@Data
public class CourseDto {
    private Long id;
    private String name;
    private String avatarUrl;

    public static CourseDto buildDto(OrgCourse course) {
        CourseDto dto = new CourseDto();
        dto.setId(course.getId());
        dto.setName(course.getName());
        return dto;
    }
}
