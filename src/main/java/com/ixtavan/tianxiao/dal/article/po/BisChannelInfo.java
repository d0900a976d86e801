/*
 * Maps a channel row of yunying.bis_channel_info, with Lombok accessors from @Data.
 */
package com.ixtavan.tianxiao.dal.article.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import lombok.Data;

/**
 * A channel (article type) of the feed source.
 */
@Data
@Entity
@Table(name = "bis_channel_info", catalog = "yunying")
public class BisChannelInfo {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "name")
    private String name;

    /**
     * Holds the name this channel is linked to; BisChannelInfoDaoImpl.listOtherBisChannelInfos
     * matches it while leaving out rows whose own name is in the list.
     */
    @Column(name = "extra_like_id")
    private String extraLikeId;
}
