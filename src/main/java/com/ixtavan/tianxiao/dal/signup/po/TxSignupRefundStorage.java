/*
 * Maps one row of yunying.tx_signup_refund_storage, a stored file attached to a refund and a
 * product, through the sqlbuilder annotations with Lombok accessors. SignupRefundStorageDaoImpl
 * queries it by org plus any of refundId, storageId, productId and productType.
 */
package com.ixtavan.tianxiao.dal.signup.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * A picture (storage) attached to a refund.
 */
@Data
@Entity
@Table(name = "tx_signup_refund_storage", catalog = "yunying")
public class TxSignupRefundStorage {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;
    @Column(name = "org_id")
    private Long orgId;
    @Column(name = "refund_id")
    private Long refundId;
    @Column(name = "storage_id")
    private Long storageId;
    @Column(name = "product_id")
    private Long productId;
    /**
     * Typed Long, matching the productType filter argument of the dao.
     */
    @Column(name = "product_type")
    private Long productType;
    @Column(name = "remark")
    private String remark;
    @Column(name = "create_time")
    private Date createTime;
}
