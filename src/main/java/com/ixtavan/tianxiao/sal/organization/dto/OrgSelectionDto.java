package com.ixtavan.tianxiao.sal.organization.dto;

import lombok.Data;

/**
 * An org (campus) a user can switch to.
 */
@Data
public class OrgSelectionDto {
    private Long orgId;
    private String orgName;
}
