/*
 * A plain id and name pair; Lombok generates its accessors, equals and hashCode.
 */
package com.ixtavan.tianxiao.assignment.common.dto;

import lombok.Data;

@Data
public class IdAndNameDto {
    private Long id;
    private String name;
}
