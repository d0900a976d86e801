package com.ixtavan.tianxiao.sal.organization.org.dto.pcAuthority;

import lombok.Data;

/**
 * A menu entry of an application (application_auth_config) to save.
 */
@Data
public class ApplicationAuthConfigDto {
    private Long functionId;
    private Integer applicationType;
    private String moduleCode;
    private String moduleName;
}
