/*
 * Declares a batch insert that stores a whole list of picture article detail records in one call,
 * with nothing returned.
 */
package com.ixtavan.tianxiao.dal.activity.dao.article;

import com.ixtavan.tianxiao.dal.activity.po.article.PicArticleDetailInfo;

import java.util.List;

public interface PicArticleDetailDao {

    void batchInsertArticle(List<PicArticleDetailInfo> articleLit);
}
