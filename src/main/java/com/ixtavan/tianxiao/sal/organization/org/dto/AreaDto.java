/*
 * Data holder for an area: id, parent id, two names and level.
 */
package com.ixtavan.tianxiao.sal.organization.org.dto;

import lombok.Data;

@Data
public class AreaDto {
    private Long id;
    private Long pid;
    private String name;
    private String bname;
    private Integer level;
}
