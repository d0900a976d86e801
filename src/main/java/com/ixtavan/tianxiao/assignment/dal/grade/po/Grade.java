package com.ixtavan.tianxiao.assignment.dal.grade.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * A grade (exam result list) of a client: status 0 off / 1 on (students may look it up from startTime to endTime),
 * type how students find their score (GradeSelectType), score the average of the scored students (-1 when a
 * score is not a number).
 */
@Data
@Entity
@Table(name = "assignment_grade", catalog = "common_component")
public class Grade {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "client_id")
    private Long clientId;

    @Column(name = "name")
    private String name;

    @Column(name = "start_time")
    private Date startTime;

    @Column(name = "end_time")
    private Date endTime;

    @Column(name = "need_notice")
    private Integer needNotice;

    @Column(name = "type")
    private Integer type;

    @Column(name = "status")
    private Integer status;

    @Column(name = "score")
    private float score;

    @Column(name = "operator_id")
    private Long operatorId;

    @Column(name = "is_del")
    private Integer isDel;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
