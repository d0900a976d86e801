/*
 * Declares read access to activity articles: paged listing by type, single lookup by article id,
 * and batch lookup keyed by article id.
 */
package com.ixtavan.tianxiao.dal.activity.dao.article;

import com.ixtavan.tianxiao.dal.activity.po.article.ArticleInfo;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.List;
import java.util.Map;

public interface ArticleDao {
    /**
     * 查询文章列表
     *
     * @param type    文章类型
     */
    List<ArticleInfo> listArticles(int type, PageDto pageDto);
    /**
     * 根据articleId查询文章详情
     */
    ArticleInfo getArticleInfo(String articleId);
    
    /**
     * Result maps article id to article; ids with no matching row are absent.
     */
    Map<String, ArticleInfo> selectArticleInfoByarticleId(List<String> articleIds);
}
