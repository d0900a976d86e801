package com.ixtavan.tianxiao.sal.organization.finance.dto;

import lombok.Data;

/**
 * A bank as the bank list shows it.
 */
@Data
public class OrgBankInfoDto {
    private String code;
    private String name;
    private String icon_url;
}
