package com.ixtavan.tianxiao.dal.activity.po.draw;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import lombok.Data;

/**
 * A prize of a draw: grade 1 is the first prize; number caps wins per day, countLimit in total, winNum counts wins.
 */
@Data
@Entity
@Table(name = "tx_activity_draw_prize", catalog = "yunying")
public class PrizeInfo {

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
}
