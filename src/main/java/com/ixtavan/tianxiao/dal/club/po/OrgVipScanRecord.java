/*
 * Maps one row of the yunying.org_vip_scan_record table to a Lombok @Data bean, tying an order,
 * identified by type, subType, successOrderInfoId and purchaseId, to the time the record was
 * created.
 */
package com.ixtavan.tianxiao.dal.club.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * Marks a paid order (of the given type and sub-type) as already scanned into org VIPs.
 */
@Data
@Entity
@Table(name = "org_vip_scan_record", catalog = "yunying")
public class OrgVipScanRecord {
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Integer id;

    @Column(name = "type")
    private Integer type;

    @Column(name = "sub_type")
    private Integer subType;

    @Column(name = "success_order_info_id")
    private Integer successOrderInfoId;

    /**
     * Held as a Long, unlike the Integer ids beside it.
     */
    @Column(name = "purchase_id")
    private Long purchaseId;

    @Column(name = "create_time")
    private Date createTime;
}
