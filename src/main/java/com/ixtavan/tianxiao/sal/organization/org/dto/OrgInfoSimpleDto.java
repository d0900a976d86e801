package com.ixtavan.tianxiao.sal.organization.org.dto;

import lombok.Data;

/**
 * The short card of an org: number, names, logo, contacts, phone (extension), address.
 */
@Data
public class OrgInfoSimpleDto {
    private Long orgId;
    private Long orgNumber;
    private String name;
    private String shortName;
    private String logo;
    private String contacts;
    private String mobile;
    private String extension;
    private String address;
}
