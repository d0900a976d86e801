/*
 * Org profile for the home-page templates, extending BaseDto; equals and hashCode compare only the
 * fields of this class, not those of BaseDto.
 */
package com.ixtavan.tianxiao.sal.organization.org.dto;

import com.ixtavan.tianxiao.dto.BaseDto;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The org information shown on its home-page templates.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class OrgBaseInfoModel extends BaseDto {
    private static final long serialVersionUID = 1L;
    private Integer orgId;
    private Integer orgNumber;
    private String name;
    private String shortName;
    private String logo;
    private String extension;
    private String contacts;
    private String address;
}
