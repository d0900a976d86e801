/*
 * Lombok-generated accessors expose a numeric conflict type plus two text fields.
 */
package com.ixtavan.tianxiao.biz.erp.dto.response.schedule;

import lombok.Data;

@Data
public class ConflictInfoDto {

    private int conflictType;
    private String conflictInfo;
    private String conflictTypeStr;
}
