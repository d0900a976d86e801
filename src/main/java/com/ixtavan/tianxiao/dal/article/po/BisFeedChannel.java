/*
 * Maps a row of yunying.bis_feed_channel, one link between a feed and a channel, with Lombok
 * accessors.
 */
package com.ixtavan.tianxiao.dal.article.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * Links a feed (article) to a channel, with its publish time.
 */
@Data
@Entity
@Table(name = "bis_feed_channel", catalog = "yunying")
public class BisFeedChannel {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "feed_id")
    private Long feedId;

    @Column(name = "channel_id")
    private Long channelId;

    /**
     * BisFeedChannelDaoImpl filters on this column with a strict lower bound and sorts on it, then
     * on id.
     */
    @Column(name = "publish_time")
    private Date publishTime;
}
