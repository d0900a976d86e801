/*
 * Row of yunying.points_exchange_rule mapped through the sqlbuilder annotations, one @Column per
 * field.
 */
package com.ixtavan.tianxiao.points.dal.sys.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * A client's money-to-points exchange rule for one points type; rule holds the PointsExchangeRuleDto as JSON.
 */
@Data
@Entity
@Table(name = "points_exchange_rule", catalog = "yunying")
public class PointsExchangeRule {

    /**
     * Null until the row is inserted, since the key is generated.
     */
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "client_id")
    private Long clientId;

    /**
     * Code of a PointsType, e.g. 1 for PRODUCT; PointsType.get maps it back and gives null for
     * unknown codes.
     */
    @Column(name = "points_type")
    private Integer pointsType;

    @Column(name = "rule")
    private String rule;

    @Column(name = "del_status")
    private Integer delStatus;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
