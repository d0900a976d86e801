package com.ixtavan.tianxiao.dal.activity.po.draw;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.io.Serializable;

import lombok.Data;

/**
 * A prize of a draw: grade 1 is the first prize; number caps wins per day, countLimit in total, winNum counts wins;
 * probability is its chance in percent (the draw's base is 100). Serializable: the draw cache in Redis holds prizes.
 */
@Data
@Entity
@Table(name = "tx_activity_draw_prize", catalog = "yunying")
public class PrizeInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "activity_id")
    private Long activityId;

    @Column(name = "grade")
    private Integer grade;

    @Column(name = "name")
    private String name;

    @Column(name = "url")
    private String url;

    @Column(name = "number")
    private Integer number;

    @Column(name = "count_limit")
    private Integer countLimit;

    @Column(name = "win_num")
    private Integer winNum;

    @Column(name = "probability")
    private Integer probability;
}
