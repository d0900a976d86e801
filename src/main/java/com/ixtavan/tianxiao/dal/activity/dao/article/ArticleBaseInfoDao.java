/*
 * Declares the article store's operations: a paged listing by category, lookups of one or many
 * articles by id, an update of an article, and a bulk insert.
 */
package com.ixtavan.tianxiao.dal.activity.dao.article;

import com.ixtavan.tianxiao.dal.activity.po.ArticleBaseInfo;
import com.ixtavan.tianxiao.dal.activity.po.ArticleDetail;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.List;
import java.util.Map;

public interface ArticleBaseInfoDao {

    public List<ArticleBaseInfo> findArticleBaseInfoListByPage(int type, PageDto pageDto);

    /**
     * The returned map is keyed by article id, and ids with no stored article have no entry.
     */
    public Map<String, ArticleDetail> findArticleBaseInfoListByIds(List<String> ids);

    public ArticleDetail findArticleDetailById(String articleId);

    public ArticleBaseInfo findArticleBaseInfoById(String articleId);

    /**
     * 更新文章信息
     * 
     * @param ab
     */
    public void updateArticle(ArticleBaseInfo ab);

    /**
     * 批量插入文章到数据库
     * 
     * @param articles
     */
    public void insertArticles(List<ArticleBaseInfo> articles);

}
