package com.ixtavan.tianxiao.assignment.sal.thirdpart.dto;

import lombok.Data;

/**
 * The ERP's org details shown on the grade pages.
 */
@Data
public class OrgInfo {

    private String orgName;
    private String logo;
}
