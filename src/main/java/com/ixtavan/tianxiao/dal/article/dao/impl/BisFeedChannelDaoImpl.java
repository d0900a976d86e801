/*
 * Pages through a channel's feed links by publish time, so a caller can resume from the newest
 * time it has seen.
 */
package com.ixtavan.tianxiao.dal.article.dao.impl;

import com.ixtavan.tianxiao.dal.article.dao.BisFeedChannelDao;
import com.ixtavan.tianxiao.dal.article.po.BisFeedChannel;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class BisFeedChannelDaoImpl extends JdbcTemplateDaoSupport<BisFeedChannel> implements BisFeedChannelDao {

    /**
     * The channel's feeds published after startTime (epoch millis), oldest first, so the last one is the
     * newest of the page.
     */
    @Override
    public List<BisFeedChannel> listFeedIdsWithPublistTime(Long channelId, long startTime, PageDto page) {
        SingleSqlBuilder<BisFeedChannel> builder = createSqlBuilder();
        builder.eq("channelId", channelId);
        // The bound is strict, so a link published exactly at startTime is left out.
        builder.gt("publishTime", new Date(startTime));
        // The id breaks ties between links with the same publish time, which keeps the order of
        // pages fixed.
        builder.asc("publishTime", "id");
        builder.setPage(page);
        return queryList(builder);
    }
}
