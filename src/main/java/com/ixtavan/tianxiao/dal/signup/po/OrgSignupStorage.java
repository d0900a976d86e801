/*
 * Maps one row of yunying.org_signup_storage, the link between a signup purchase and a stored file
 * id, through the sqlbuilder annotations with Lombok accessors. OrgSignupStorageDaoImpl fills
 * signupPurchaseId and createTime before saving and deletes these rows by id.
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
 * A picture (storage) attached to a signup purchase.
 */
@Data
@Entity
@Table(name = "org_signup_storage", catalog = "yunying")
public class OrgSignupStorage {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;
    @Column(name = "org_id")
    private Long orgId;
    @Column(name = "signup_purchase_id")
    private Long signupPurchaseId;
    @Column(name = "storage_id")
    private Long storageId;
    @Column(name = "create_time")
    private Date createTime;
}
