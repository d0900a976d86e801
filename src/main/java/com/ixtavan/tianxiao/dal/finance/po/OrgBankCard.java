/*
 * Maps yunying.org_bank_card rows to an id and the org that owns the card, with accessors from
 * Lombok.
 */
package com.ixtavan.tianxiao.dal.finance.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import lombok.Data;

/**
 * A bank card an org withdraws to.
 */
@Data
@Entity
@Table(name = "org_bank_card", catalog = "yunying")
public class OrgBankCard {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;
    /**
     * orgId links the card to the org whose withdrawals are paid to it.
     */
    @Column(name = "org_id")
    private Long orgId;
}
