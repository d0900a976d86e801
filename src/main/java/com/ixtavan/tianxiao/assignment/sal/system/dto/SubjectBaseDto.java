/*
 * A Lombok bean carrying only a subject's id and name.
 */
package com.ixtavan.tianxiao.assignment.sal.system.dto;

import lombok.Data;

@Data
public class SubjectBaseDto {

    private Long id;
    private String name;
}
