package com.ixtavan.tianxiao.sal.organization.mqs;

import lombok.Data;

/**
 * The message sent to the org-registration queue when an org (campus) is registered.
 */
@Data
public class OrganizationRegist {
    private Integer orgId;
    private Long areaId;
    private String mobile;
    /** Seconds since the epoch, as text. */
    private String time;
}
