package com.ixtavan.tianxiao.sal.organization.org.dto.k12;

import java.util.List;

import com.ixtavan.tianxiao.sal.organization.org.dto.OrgRecommendCourseList;

import lombok.Data;

/**
 * A group (classification) of courses of a home-page template.
 */
@Data
public class OrgHotCourseDto {
    private Integer groupId;
    private String groupName;
    private List<OrgRecommendCourseList> courses;
}
