/*
 * Extends the generic CommonDao for feed-channel rows with a paged lookup by channel id and a
 * numeric start time.
 */
package com.ixtavan.tianxiao.dal.article.dao;

import com.ixtavan.tianxiao.dal.article.po.BisFeedChannel;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.List;

public interface BisFeedChannelDao extends CommonDao<BisFeedChannel> {

    /**
     * 按发布时间查询feedId 列表
     */
    List<BisFeedChannel> listFeedIdsWithPublistTime(Long channelId, long startTime, PageDto page);
}
