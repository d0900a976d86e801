/*
 * Holds one course's header fields, such as organization name, logo, phone and lesson count, with
 * its lesson entries; Lombok's @Data generates the accessors, equals, hashCode and toString.
 */
package com.ixtavan.tianxiao.biz.erp.dto.response.studentCenter;

import com.ixtavan.tianxiao.sal.course.dto.response.ClassLessonInfoDto;
import com.google.common.collect.Lists;

import java.util.List;

import lombok.Data;

@Data
public class StuentCenterCourseLessonDto {
    private String orgName;
    private String logo;
    private String extension;
    private String courseUrl;
    private String courseName;
    private Integer lessonCount;
    private String org400Phone;
    private String kexiaoStr;
    private String page_str;
    /**
     * Starts as an empty ArrayList, so a new instance has a list to add to before any setter runs.
     */
    private List<ClassLessonInfoDto> lessons = Lists.newArrayList();
}
