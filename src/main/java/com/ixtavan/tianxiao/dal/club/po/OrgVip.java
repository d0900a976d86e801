/*
 * Maps a membership row of yunying.org_vip with Lombok accessors; OrgVipDaoImpl selects rows by
 * status, isdel, remainDay and orgNumber.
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
 * An org's paid club (VIP) membership, made from one membership order; remainDay counts down daily.
 */
@Data
@Entity
@Table(name = "org_vip", catalog = "yunying")
public class OrgVip {
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Integer id;

    @Column(name = "org_number")
    private Integer orgNumber;

    @Column(name = "vip_level")
    private Integer vipLevel;

    @Column(name = "user_role")
    private Integer userRole;

    /**
     * OrgVipDaoImpl treats 0 as a membership in force; rows replaced by an upgrade hold another
     * value, so they drop out of getByOrgNumber but stay in getTotalByOrgNumber.
     */
    @Column(name = "status")
    private Integer status;

    @Column(name = "start_time")
    private Date startTime;

    @Column(name = "end_time")
    private Date endTime;

    @Column(name = "total_day")
    private Integer totalDay;

    /**
     * getNormalOrgVip picks only rows with remainDay above 0, so a membership counted down to 0
     * leaves the daily walk.
     */
    @Column(name = "remain_day")
    private Integer remainDay;

    @Column(name = "order_id")
    private Integer orderId;

    @Column(name = "purchase_id")
    private Long purchaseId;

    @Column(name = "order_price")
    private Double orderPrice;

    @Column(name = "pay_price")
    private Double payPrice;

    /**
     * Every OrgVipDaoImpl query except getLastOrgVip requires this to equal the value of
     * DeleteStatus.NORMAL.
     */
    @Column(name = "isdel")
    private Integer isdel;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
