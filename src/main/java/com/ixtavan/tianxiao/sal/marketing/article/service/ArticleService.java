/*
 * Declares the article operations offered to the marketing layer: listing article types, building
 * share data for one article within an organization, and fetching a page of hot articles for an
 * organization id.
 */
package com.ixtavan.tianxiao.sal.marketing.article.service;

import com.ixtavan.tianxiao.sal.marketing.activity.dto.ShareDto;
import com.ixtavan.tianxiao.sal.marketing.article.dto.ArticleTypeDto;
import com.ixtavan.tianxiao.sal.marketing.article.dto.HotArticleDto;
import com.ixtavan.tianxiao.sal.organization.org.dto.OrgInfoSimpleDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.List;

public interface ArticleService {

    public List<ArticleTypeDto> getArticleTypes();
    
    public ShareDto getShareDto(String articleId, OrgInfoSimpleDto orgInfo);
    
    public List<HotArticleDto> getHotArticleFromMongo(int orgId, PageDto page);
}
