package com.ixtavan.tianxiao.sal.course.dto.response;

import lombok.Data;

/**
 * One of an org's lesson time spans, times as "HH:mm:ss".
 */
@Data
public class OrgTimeSpanDto {
    private Long id;
    private String startTime;
    private String endTime;
}
