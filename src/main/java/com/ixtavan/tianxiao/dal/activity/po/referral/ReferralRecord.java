/*
 * Maps one referral row of yunying.tx_activity_referral_record onto a Lombok @Data bean: an
 * account, broker and referral names and phones, a description, the chosen gift, type, settlement
 * status and marking time.
 */
package com.ixtavan.tianxiao.dal.activity.po.referral;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * One referral: a broker (phone) introduces a referral (phone) within an activity; settlementStatus 2 means to pay.
 */
@Data
@Entity
@Table(name = "tx_activity_referral_record", catalog = "yunying")
public class ReferralRecord {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "activity_id")
    private Long activityId;

    /**
     * accountType and accountNum together describe an account; this class does not define the
     * accountType codes.
     */
    @Column(name = "account_type")
    private Integer accountType;

    @Column(name = "account_num")
    private String accountNum;

    @Column(name = "broker_name")
    private String brokerName;

    @Column(name = "broker_phone")
    private String brokerPhone;

    @Column(name = "referral_name")
    private String referralName;

    @Column(name = "referral_phone")
    private String referralPhone;

    @Column(name = "referral_desc")
    private String referralDesc;

    /**
     * giftId sits beside the text columns giftDesc and introduceWayDesc, which share their names
     * with GiftInfo's, so the record's gift texts can be read without loading a gift row.
     */
    @Column(name = "gift_id")
    private Long giftId;

    @Column(name = "gift_desc")
    private String giftDesc;

    @Column(name = "introduce_way_desc")
    private String introduceWayDesc;

    @Column(name = "type")
    private Integer type;

    /**
     * settlementStatus is a nullable integer. Only the value 2 has a meaning in the class comment;
     * no other code is defined here.
     */
    @Column(name = "settlement_status")
    private Integer settlementStatus;

    /**
     * markTime is a column separate from updateTime, so the two times can differ.
     */
    @Column(name = "mark_time")
    private Date markTime;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
