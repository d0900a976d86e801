/*
 * Maps a referral reward row of yunying.tx_activity_referral_gift onto a Lombok @Data bean.
 */
package com.ixtavan.tianxiao.dal.activity.po.referral;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import lombok.Data;

/**
 * A reward of a referral activity (type, description, and how to introduce).
 */
@Data
@Entity
@Table(name = "tx_activity_referral_gift", catalog = "yunying")
public class GiftInfo {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "activity_id")
    private Long activityId;

    /**
     * type is an integer code whose values this class does not define.
     */
    @Column(name = "type")
    private Integer type;

    /**
     * ReferralRecord has giftDesc and introduceWayDesc columns of the same names, beside its
     * giftId.
     */
    @Column(name = "gift_desc")
    private String giftDesc;

    @Column(name = "introduce_way_desc")
    private String introduceWayDesc;
}
