/*
 * Holds one organization ledger entry as plain String fields. Lombok's @Data generates the
 * getters, setters, equals, hashCode and toString, so the class has no logic of its own. Money
 * amounts are kept as text, not numeric types.
 */
package com.ixtavan.tianxiao.sal.organization.finance.dto;

import lombok.Data;

/**
 * @Description 机构流水账户记录
 */
@Data
public class OrgFinanceAccountRecordDto {

    private String                      id;
    private String                      org_id;
    private String                      org_name;
    /**
     * Fields from here come in pre_/curr_ pairs for balance, frozen money, income and expected
     * earning; nothing here relates a pair to op_money or checks that they agree.
     */
    private String                      pre_balance;
    private String                      curr_balance;
    private String                      pre_freeze_money;
    private String                      curr_freeze_money;
    private String                      pre_income;
    private String                      curr_income;
    private String                      pre_expected_earning;
    private String                      curr_expected_earning;
    private String                      op_type;
    private String                      op_info;
    /**
     * Stored as text, so no date format is enforced by this class.
     */
    private String                      create_time;
    private String                      op_desc;
    private String                      op_money;
    private String                      purchase_id;
    private String                      teacher_id;
    private String                      dest_id;
    private String                      note;
    private String                      order_lesson_id;
    private String                      pay_type;
    private String                      op_status;
    private String                      op_money_type;
    private String                      curr_pay_type;
    private String                      activity_source_user_role;

    /**
     * 默认展示
     */
    private String                      is_show              = "1";

    /**
     * These flags are free text; no allowed values are checked here.
     */
    private String                      purchase_type;
    private String                      use_plat_ensure;
    private String                      is_settlement;
    private String                      pay_transaction_id;
}
