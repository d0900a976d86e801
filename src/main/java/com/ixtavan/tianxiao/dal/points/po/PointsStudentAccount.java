/*
 * Maps one row of points_student_account in the yunying catalog: a student's points balance under
 * one client, with the user and student ids and a remark. Lombok's @Data generates accessors and
 * equality.
 */
package com.ixtavan.tianxiao.dal.points.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * A student's points balance per client.
 */
@Data
@Entity
@Table(name = "points_student_account", catalog = "yunying")
public class PointsStudentAccount {

    /**
     * The numeric fields are primitives, so an unset id, client, user, student or points value
     * reads as 0, never null.
     */
    @Id
    @GeneratedValue
    @Column(name = "id")
    private long id;
    @Column(name = "client_id")
    private long clientId;
    @Column(name = "door_god_user_id")
    private long doorgodUserId;
    @Column(name = "door_god_student_id")
    private long doorgodStudentId;
    @Column(name = "points")
    private int points;
    @Column(name = "remark")
    private String remark;
    @Column(name = "create_time")
    private Date createTime;
    @Column(name = "update_time")
    private Date updateTime;
}
