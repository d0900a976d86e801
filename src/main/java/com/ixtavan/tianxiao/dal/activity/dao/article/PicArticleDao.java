/*
 * Declares one operation: store a picture article record and return its id.
 */
package com.ixtavan.tianxiao.dal.activity.dao.article;

import com.ixtavan.tianxiao.dal.activity.po.article.PicArticleInfo;

public interface PicArticleDao {

    Long insertPicArticleInfo(PicArticleInfo picArticleInfo);
}
