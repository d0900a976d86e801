package com.ixtavan.tianxiao.dto;

import lombok.Data;

/**
 * An id with its name (e.g. a classroom of a course).
 */
@Data
public class IdNameDto {

    private Integer id;

    private String name;
}
