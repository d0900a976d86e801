/*
 * Maps OrgCourse records to lightweight id/name pairs, keeping only courses whose isDel flag is 0.
 */
package com.ixtavan.tianxiao.sal.course.dto.response;

import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.google.common.collect.Lists;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.collections.CollectionUtils;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class CourseDto {

    private Long courseId;
    private String courseName;

    /**
     * Always returns a new list, never null: null or empty input yields an empty list, and input
     * order is kept for the retained courses.
     */
    public static List<CourseDto> converToDto(List<OrgCourse> orgCourses) {
        List<CourseDto> dtos = Lists.newArrayList();
        if (CollectionUtils.isNotEmpty(orgCourses)) {
            for (OrgCourse orgCourse : orgCourses) {
                if (orgCourse.getIsDel() == 0) {
                    CourseDto dto = new CourseDto();
                    dto.setCourseId(orgCourse.getId());
                    dto.setCourseName(orgCourse.getName());
                    dtos.add(dto);
                }
            }
        }
        return dtos;
    }
}
