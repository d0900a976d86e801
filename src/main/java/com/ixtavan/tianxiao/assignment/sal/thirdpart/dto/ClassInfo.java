package com.ixtavan.tianxiao.assignment.sal.thirdpart.dto;

import lombok.Data;

/**
 * A class of the ERP (id, name, number of students).
 */
@Data
public class ClassInfo {

    private Long id;
    private String name;
    private Integer count;
}
