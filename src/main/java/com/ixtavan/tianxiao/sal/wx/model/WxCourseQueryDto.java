/*
 * Holds course search filters as a Lombok data holder; isFree defaults to false, not null.
 */
package com.ixtavan.tianxiao.sal.wx.model;

import lombok.Data;

@Data
public class WxCourseQueryDto {
    private Long orgId;
    private Integer courseType;//课程类型
    private Integer courseCategory;//课程category
    private String key;
    private Integer courseStatus;//课程状态
    private Boolean isFree = false;
}
