package com.ixtavan.tianxiao.assignment.common.dto;

import lombok.Data;

/**
 * A student of a class as the ERP lists it; id is the ERP student id.
 */
@Data
public class StudentDto {
    private Long id;
    private String name;
}
