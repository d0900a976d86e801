/*
 * Data holder for an org's default branch: its name, region fields, street address and coordinates
 * as text.
 */
package com.ixtavan.tianxiao.sal.organization.index.dto;

import lombok.Data;

/**
 * The default branch (address) of an org.
 */
@Data
public class OrgBranchsDto {
    private Integer id;
    private String branchName;
    private String province;
    private String county;
    private String district;
    private String address;
    private String latitude;
    private String longitude;
}
