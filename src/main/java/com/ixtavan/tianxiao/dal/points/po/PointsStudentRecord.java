/*
 * Maps one row of yunying.points_student_record to fields through the Column annotations, with
 * Lombok's @Data generating accessors, equals and hashCode; the DAOs filter it by clientId,
 * doorgodUserId, doorgodStudentId, pointsOpTypeId and serialNum and order it by createTime.
 */
package com.ixtavan.tianxiao.dal.points.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

@Data
@Entity
@Table(catalog = "yunying", name = "points_student_record")
public class PointsStudentRecord { // 用户积分数据

    /**
     * GeneratedValue marks the key as assigned on insert rather than set by callers.
     */
    @Id
    @GeneratedValue
    private long id;

    @Column(name = "client_id")
    private long clientId;

    @Column(name = "points_op_type_id")
    private long pointsOpTypeId;

    @Column(name = "serial_num")
    private String serialNum;

    @Column(name = "points_type")
    private int pointsType;

    /**
     * The DAO's total-points queries add this value across records and read the sum as an int.
     */
    @Column(name = "points")
    private long points;

    @Column(name = "money")
    private long money;

    @Column(name = "create_time")
    private Date createTime;

    private long lastUpdateTime;

    @Column(name = "update_time")
    private Date updateTime;

    @Column(name = "door_god_user_id")
    private long doorgodUserId;

    @Column(name = "door_god_student_id")
    private long doorgodStudentId;

    @Column(name = "operator_id")
    private long operatorId;

    @Column(name = "operator_name")
    private String operatorName;

    @Column(name = "remark")
    private String remark;

    @Column(name = "exchange_rule_id")
    private long exchangeRuleId;

    @Column(name = "urls")
    private String urls;

}
