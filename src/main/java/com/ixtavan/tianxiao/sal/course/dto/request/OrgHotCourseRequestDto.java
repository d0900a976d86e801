package com.ixtavan.tianxiao.sal.course.dto.request;

import lombok.Data;

import java.util.List;

/**
 * The edited course list of one hot course group.
 */
@Data
public class OrgHotCourseRequestDto {
    private Integer groupId;
    private List<OrgRecommendCourseRequestDto> list;
}
