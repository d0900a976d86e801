/*
 * Builds a HotArticleDto from a stored ArticleBaseInfo record. It copies the id, title and
 * original URL, and turns the visit and thumb-up counts into strings. It sends outside images
 * through the resource proxy, and derives an H5 detail link from the id and an introduction from
 * the abstract.
 */
package com.ixtavan.tianxiao.sal.marketing.article.dto;

import com.ixtavan.tianxiao.dal.activity.po.ArticleBaseInfo;
import com.ixtavan.tianxiao.sal.marketing.article.utils.UrlUtil;
import com.ixtavan.tianxiao.sal.marketing.commons.constants.Config;
import com.ixtavan.tianxiao.sal.marketing.commons.utils.StringHelper;
import com.ixtavan.tianxiao.util.GenericsUtils;

import lombok.Data;

@Data
public class HotArticleDto extends ArticleBaseDto {

    /**
     * 文章id
     */
    private String articleId;

    /**
     * 文章简介
     */
    private String introduction;

    /**
     * 文章访问量 （类型为Integer）
     */
    private String accessNum;

    /**
     * 文章点赞数 （类型为Integer）
     */
    private String supportNum;

    /**
     * 文章原始链接
     */
    private String originUrl;

    /*
     *文章链接
     */
    private String detailUrl;

    public static HotArticleDto getFromArticleBaseInfo(ArticleBaseInfo articleBaseInfo){
        HotArticleDto hotArticleDto=new HotArticleDto();
        hotArticleDto.setArticleId(articleBaseInfo.getId());

        // Both counts are turned into text with toString, so getVisitCount and getThumbUpCount
        // must be non-null; for example, a visit count of 120 becomes "120".
        hotArticleDto.setAccessNum(articleBaseInfo.getVisitCount().toString());
        hotArticleDto.setOriginUrl(articleBaseInfo.getArticleUrl());
        hotArticleDto.setSupportNum(articleBaseInfo.getThumbUpCount().toString());
        String imgUrl=articleBaseInfo.getArticleImg();
        // The image URL is rewritten to a proxy URL only when it is non-empty and does not already
        // start with the image server host; null, empty or host-local URLs become the thumbnail
        // unchanged.
        if (GenericsUtils.notNullAndEmpty(imgUrl)&&!imgUrl.startsWith(Config.IMAGE_SERVER_HOST)){
            imgUrl= Config.getResourceProxyUrl(imgUrl);
        }
        hotArticleDto.setThumbNail(imgUrl);
        hotArticleDto.setTitle(articleBaseInfo.getArticleTitle());
        // This reads the article id set earlier, so it must stay after setArticleId.
        hotArticleDto.setDetailUrl(UrlUtil.getH5Url(hotArticleDto.getArticleId()));
        hotArticleDto.setIntroduction(StringHelper.subString(articleBaseInfo.getAbstractContent(),20));
        return hotArticleDto;
    }
}
