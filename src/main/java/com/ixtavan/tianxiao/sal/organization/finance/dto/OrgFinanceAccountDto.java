package com.ixtavan.tianxiao.sal.organization.finance.dto;

import lombok.Data;

/**
 * An org's account as the pay service answers it (text values, snake_case keys).
 */
@Data
public class OrgFinanceAccountDto {
    private String id;
    private String org_id;
    private String org_name;
    private String balance;
    private String freeze_money;
    private String expected_earning;
    private String income;
    private String create_time;
    private String update_time;
}
