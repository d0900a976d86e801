/*
 * Maps yunying.org_bank_info rows, each a bank with a code, a display name and an icon URL, with
 * accessors from Lombok.
 */
package com.ixtavan.tianxiao.dal.finance.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import lombok.Data;

/**
 * A bank known to the withdraw pages.
 */
@Data
@Entity
@Table(name = "org_bank_info", catalog = "yunying")
public class OrgBankInfo {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;
    /**
     * code identifies the bank, while name and iconUrl are what the pages show.
     */
    @Column(name = "code")
    private String code;
    @Column(name = "name")
    private String name;
    @Column(name = "icon_url")
    private String iconUrl;
}
