package com.ixtavan.tianxiao.dal.org.po;

import lombok.Data;

/**
 * Account and name of an org in one read (org_account joined with org_info).
 */
@Data
public class OrgBaseInfoDto {
    private Integer orgId;
    private Integer number;
    private String mobile;
    private String countryCode;
    private String shortName;
}
