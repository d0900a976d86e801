/*
 * A Lombok bean carrying a knowledge point's id, its subject id and its name.
 */
package com.ixtavan.tianxiao.assignment.sal.system.dto;

import lombok.Data;

@Data
public class SubjectTypeBaseDto {

    private Long id;
    private Long subjectId;
    private String name;
}
