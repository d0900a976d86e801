package com.ixtavan.tianxiao.biz.student.dto.response;

import lombok.Data;

/**
 * A field of the student form by id and label (e.g. the date fields a list can be filtered by).
 */
@Data
public class SimpleFieldDto {
    private Long id;
    private String name;
    private String label;
    private Integer type;
}
