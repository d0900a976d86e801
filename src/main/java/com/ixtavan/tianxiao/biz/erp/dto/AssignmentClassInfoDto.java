package com.ixtavan.tianxiao.biz.erp.dto;

import lombok.Data;

/**
 * A class (course) as the assignment sub-system lists it: id, name and number of students.
 */
@Data
public class AssignmentClassInfoDto {
    private Long id;
    private String name;
    private Integer count;
}
