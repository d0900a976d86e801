/*
 * Stores picture article records through the generic save inherited from JdbcTemplateDaoSupport,
 * then hands back the id read from the saved object.
 */
package com.ixtavan.tianxiao.dal.activity.dao.article.impl;

import com.ixtavan.tianxiao.dal.activity.dao.article.PicArticleDao;
import com.ixtavan.tianxiao.dal.activity.po.article.PicArticleInfo;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import org.springframework.stereotype.Repository;

@Repository
public class PicArticleDaoImpl extends JdbcTemplateDaoSupport<PicArticleInfo> implements PicArticleDao {

    @Override
    public Long insertPicArticleInfo(PicArticleInfo picArticleInfo) {
        super.save(picArticleInfo);
        // The id is read only after save returns, so callers get whatever id the object holds at
        // that point.
        return picArticleInfo.getPicArticleId();
    }
}
