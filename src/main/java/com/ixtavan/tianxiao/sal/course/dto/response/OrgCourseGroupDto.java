package com.ixtavan.tianxiao.sal.course.dto.response;

import lombok.Data;

/**
 * A course group of an org (groupId 0 stands for the default group).
 */
@Data
public class OrgCourseGroupDto {
    private Integer groupId;
    private String groupName;
    private Integer displayOrder;
    private Integer courseCount;
}
