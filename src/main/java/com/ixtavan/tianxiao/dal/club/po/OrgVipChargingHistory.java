/*
 * Maps one row of the yunying.org_vip_charging_history table to a Lombok @Data bean for the
 * sqlbuilder dao layer: the org and VIP it concerns, the days remaining and a status code.
 */
package com.ixtavan.tianxiao.dal.club.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import lombok.Data;

/**
 * One day's charge of an org VIP, waiting to be handled.
 */
@Data
@Entity
@Table(name = "org_vip_charging_history", catalog = "yunying")
public class OrgVipChargingHistory {
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Integer id;

    @Column(name = "org_number")
    private Integer orgNumber;

    @Column(name = "vip_id")
    private Integer vipId;

    @Column(name = "remain_day")
    private Integer remainDay;

    @Column(name = "status")
    private Integer status;
}
