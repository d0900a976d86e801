/*
 * A paid receivables order, mapped to shoukuan.success_order_info with Lombok accessors.
 * purchaseId joins it to the membership bought with it.
 */
package com.ixtavan.tianxiao.dal.shoukuan.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import lombok.Data;

/**
 * A paid shoukuan order of a purchase; type/subType as in DalConstant, status as in OrderInfoStatus.
 */
@Data
@Entity
@Table(name = "success_order_info", catalog = "shoukuan")
public class SuccessOrderInfo {
    /**
     * The DAO pages through this table with id as an ascending cursor. It reads rows with an id
     * greater than the last one seen, so ids must grow with each new row.
     */
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Integer id;

    @Column(name = "purchase_id")
    private Long purchaseId;

    @Column(name = "type")
    private Integer type;

    @Column(name = "sub_type")
    private Integer subType;

    @Column(name = "status")
    private Integer status;
}
