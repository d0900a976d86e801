package com.ixtavan.tianxiao.sal.course.dto.request;

import lombok.Data;

/**
 * An entry of an edited recommended or hot course list; modifyStatus is a ModifyStatus code.
 */
@Data
public class OrgRecommendCourseRequestDto {
    private Long courseId;
    private Integer courseType;
    private Integer modifyStatus;
}
