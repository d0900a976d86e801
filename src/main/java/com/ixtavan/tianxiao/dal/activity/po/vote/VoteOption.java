/*
 * Maps one option of a vote from yunying.tx_activity_vote_option onto a Lombok @Data bean: name,
 * introduction, picture and status.
 */
package com.ixtavan.tianxiao.dal.activity.po.vote;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * An option of a vote; status 1 is valid, 0 removed.
 */
@Data
@Entity
@Table(name = "tx_activity_vote_option", catalog = "yunying")
public class VoteOption {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    /**
     * activityId ties the option to its vote; ActivityUser has an optionsId column of the same
     * Long type as this class's id.
     */
    @Column(name = "activity_id")
    private Long activityId;

    @Column(name = "name")
    private String name;

    @Column(name = "introduction")
    private String introduction;

    @Column(name = "pic")
    private String pic;

    /**
     * A removed option keeps its row with status 0, so option queries that must skip removed
     * options need a status condition.
     */
    @Column(name = "status")
    private Integer status;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
