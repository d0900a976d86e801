/*
 * Holds one account record as plain fields, with Lombok generating getters, setters, equals,
 * hashCode and toString.
 */
package com.ixtavan.tianxiao.sal.organization.finance.dto.response;

import lombok.Data;

@Data
public class OrgFinanceAccountRecordFromPay {
    private Integer id;
    /**
     * Lombok keeps the underscores, so accessors read getOrg_id and setOrg_id.
     */
    private Long org_id;
    private String org_name;
    private Double pre_balance;
    private Double curr_balance;
    private Double pre_freeze_money;
    private Double curr_freeze_money;
    private Double pre_income;
    private Double curr_income;
    private Double pre_expected_earning;
    private Double curr_expected_earning;
    private Integer op_type;
    private String op_info;
    private String create_time;
    private Long purchase_id;
    private Double op_money;
    private Long teacher_id;
    private String pay_type;
    private Integer op_status;
    private String note;
    private Long order_lesson_id;
    private Integer op_money_type;
    private String curr_pay_type;
    private Integer activity_source_user_role;
    /**
     * Starts at 1 for each new instance and stays 1 unless a setter or deserializer overwrites it.
     */
    private Integer is_show = 1;
    private Integer activityAccountId;
    private Long dest_id;
    private String op_desc;
}
