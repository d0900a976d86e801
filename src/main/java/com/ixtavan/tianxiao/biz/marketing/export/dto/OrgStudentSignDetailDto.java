/*
 * Lombok-generated bean holding one student's sign-in record for a lesson, for export.
 */
package com.ixtavan.tianxiao.biz.marketing.export.dto;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 
 * @desp:签到明细
 */
@Setter
@Getter
@EqualsAndHashCode
@ToString
public class OrgStudentSignDetailDto {
    private Long studentId;
    private Long lessonId;
    private Integer signStatus;//签到状态
    private String signStatusStr;
    /**
     * Sign time is kept as preformatted text rather than a date type.
     */
    private String signTime;
}
