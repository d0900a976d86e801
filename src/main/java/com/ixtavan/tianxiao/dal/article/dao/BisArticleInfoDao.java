/*
 * Declares a lookup of article records by a list of ids.
 */
package com.ixtavan.tianxiao.dal.article.dao;

import com.ixtavan.tianxiao.dal.article.po.BisArticleInfo;

import java.util.List;

public interface BisArticleInfoDao {

    /**
     * 按id列表查询文章列表
     */
    List<BisArticleInfo> listBisArticleInfos(List<Long> ids);
}
