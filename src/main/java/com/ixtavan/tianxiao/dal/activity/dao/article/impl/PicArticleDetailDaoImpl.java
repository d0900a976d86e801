/*
 * Persists a list of picture article detail records by passing it unchanged to the inherited
 * saveAll, with no per-item checks and no result returned.
 */
package com.ixtavan.tianxiao.dal.activity.dao.article.impl;

import com.ixtavan.tianxiao.dal.activity.dao.article.PicArticleDetailDao;
import com.ixtavan.tianxiao.dal.activity.po.article.PicArticleDetailInfo;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PicArticleDetailDaoImpl extends JdbcTemplateDaoSupport<PicArticleDetailInfo> implements PicArticleDetailDao{

    @Override
    public void batchInsertArticle(List<PicArticleDetailInfo> articleLit) {
        // No null or empty check happens here, so how such lists behave depends on saveAll.
        saveAll(articleLit);
    }
}
