/*
 * Lombok @Data holder for one sign-in row; date and time are kept as preformatted strings and the
 * status as display text.
 */
package com.ixtavan.tianxiao.biz.marketing.export.dto;

import lombok.Data;

@Data
public class OrgSignDto {
    private Integer orgNumber;
    private String courseName;
    private Long lessonId;
    private String signDate;
    private String signTime;
    private String teacherName;
    private String studentName;
    private Long studentId;
    private String statusDesc;
}
