package com.ixtavan.tianxiao.assignment.sal.system.dto;

import lombok.Data;

/**
 * A subject or knowledge point with the number of questions filed under it.
 */
@Data
public class SubjectRespDto {

    private Long id;
    private Long subjectId;
    private String name;
    private Long count;
}
