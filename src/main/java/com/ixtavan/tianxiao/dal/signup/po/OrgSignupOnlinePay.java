/*
 * Maps one row of yunying.org_signup_online_pay through the sqlbuilder annotations. It links a
 * purchase to the mobile number an SMS went to and to the SMS key. Lombok's @Data supplies the
 * accessors, equals and hashCode.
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
 * A pay-online SMS sent for a signup purchase.
 */
@Data
@Entity
@Table(name = "org_signup_online_pay", catalog = "yunying")
public class OrgSignupOnlinePay {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;
    @Column(name = "org_id")
    private Long orgId;
    @Column(name = "purchase_id")
    private Long purchaseId;
    @Column(name = "to_mobile")
    private String toMobile;
    @Column(name = "sms_key")
    private String smsKey;
    @Column(name = "create_time")
    private Date createTime;
}
