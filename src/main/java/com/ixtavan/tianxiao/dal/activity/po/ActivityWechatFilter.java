/*
 * Maps a row of yunying.tx_activity_wechat_filter for the sqlbuilder DAO support: a generated id
 * and the weixin column.
 */
package com.ixtavan.tianxiao.dal.activity.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import lombok.Data;

/**
 * A WeChat id whose activity messages are filtered out.
 */
@Data
@Entity
@Table(name = "tx_activity_wechat_filter", catalog = "yunying")
public class ActivityWechatFilter {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "weixin")
    private String weixin;
}
