package com.ixtavan.tianxiao.sal.organization.org.dto.auth;

import lombok.Data;

/**
 * A PC permission a principal can grant to staff, with whether the org's version holds it (0 yes, 1 no).
 */
@Data
public class PcAccountCanSettingPermission {
    private Integer pId;
    private Long pCode;
    private String name;
    private Integer pType;
}
