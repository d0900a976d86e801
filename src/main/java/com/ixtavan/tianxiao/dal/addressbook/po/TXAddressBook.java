/*
 * Maps one entry of yunying.tx_address_book onto a Lombok @Data bean: owning org, name, unit,
 * coordinates and the last-use marker.
 */
package com.ixtavan.tianxiao.dal.addressbook.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * An address of an org's address book; lastUse 1 marks the one used last.
 */
@Data
@Entity
@Table(name = "tx_address_book", catalog = "yunying")
public class TXAddressBook {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "name")
    private String name;

    @Column(name = "unit")
    private String unit;

    /**
     * longitude and latitude are Strings, so any distance math needs parsing first, and an empty
     * or malformed value must be handled by the caller.
     */
    @Column(name = "longitude")
    private String longitude;

    @Column(name = "latitude")
    private String latitude;

    /**
     * lastUse is an Integer flag. Nothing in this class keeps it to one marked entry per org; that
     * is left to the code that writes it.
     */
    @Column(name = "last_use")
    private Integer lastUse;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
