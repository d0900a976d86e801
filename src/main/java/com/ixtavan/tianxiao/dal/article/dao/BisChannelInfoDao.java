/*
 * Declares two lookups of channel records driven by a list of string ids: the matching channels
 * and the other channels.
 */
package com.ixtavan.tianxiao.dal.article.dao;

import com.ixtavan.tianxiao.dal.article.po.BisChannelInfo;

import java.util.List;

public interface BisChannelInfoDao {
    /**
     * 查询channel列表
     */
    List<BisChannelInfo> listBisChannelInfos(List<String> extraLikeIds);
    
    /**
     * 查询其他channel列表
     */
    List<BisChannelInfo> listOtherBisChannelInfos(List<String> extraLikeIds);
}
