/*
 * Base article DTO with two factories that fill it from persistence objects through Spring
 * BeanUtils, which copies properties whose names and types match.
 */
package com.ixtavan.tianxiao.sal.marketing.article.dto;

import com.ixtavan.tianxiao.dal.activity.po.article.PicArticleDetailInfo;
import com.ixtavan.tianxiao.dal.activity.po.article.PicArticleInfo;

import lombok.Data;

import org.springframework.beans.BeanUtils;

@Data
public class ArticleBaseDto {
    private String articleId;
    private String title;
    private String thumbNail;
    private Integer isShowQrCode;

    public static ArticleBaseDto buildPicArticleDto(PicArticleInfo picArticleInfo) {
        ArticleBaseDto picArticleDto = new ArticleBaseDto();
        // Only same-named, type-compatible properties are copied, and anything else keeps its
        // default.
        BeanUtils.copyProperties(picArticleInfo, picArticleDto);
        return picArticleDto;
    }

    public static ArticleBaseDto buildArticleDtoByPicArticleDetailInfo(PicArticleDetailInfo picArticleDetailInfo) {
        ArticleBaseDto baseDto = new ArticleBaseDto();
        // id is excluded from the copy, and articleId is then set explicitly from getArticleId.
        BeanUtils.copyProperties(picArticleDetailInfo, baseDto, new String[]{"id"});
        baseDto.setArticleId(picArticleDetailInfo.getArticleId());
        return baseDto;
    }

}
