/*
 * Holds a list of news-style article items with an id, media id and media type, and converts
 * ArticleBaseDto values into those items. The converter returns a new list and does not fill
 * newsItem itself.
 */
package com.ixtavan.tianxiao.sal.marketing.article.dto;

import com.ixtavan.tianxiao.sal.marketing.article.utils.UrlUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.Data;

@Data
public class PicArticleDetailListDto {

	@Data
	public static class ArticleInfo {
	    /**
	     * 文章的标题
	     */
	    private String title;

	    /**
	     * 文章的缩略图
	     */
	    private String thumb_media_url;

	    /**
	     * 作者
	     */
	    private String author;

	    /**
	     * 摘要
	     */
	    private String digest;

	    /**
	     * 文章路径地址
	     */
	    private String url;

	    /**
	     * 0:不显示
	     */
	    private String show_cover_pic;

	    /**
	     * 原文地址
	     */
	    private String content_source_url;

	}
	/**
	 * 由ArticleBaseDto转化成ArticleInfo
	 */
	public List<ArticleInfo> createArticleInfoListByBaseDtos(List<ArticleBaseDto> articleBaseDtos) {
		// A null or empty input returns the immutable Collections.emptyList(), so callers must not
		// add to that result; any other input gets a new ArrayList.
		if (articleBaseDtos==null||articleBaseDtos.size()<1) {
			return Collections.emptyList();
		}
		List<ArticleInfo> articleInfos=new ArrayList<>();
		// Each input yields one entry in the same order, and author and digest are left null.
		for(ArticleBaseDto articleBaseDto : articleBaseDtos) {
			ArticleInfo articleInfo=new ArticleInfo();
			articleInfo.setTitle(articleBaseDto.getTitle());
			/**
			 * 默认显示封面
			 */
			articleInfo.setShow_cover_pic("1");
			articleInfo.setThumb_media_url(articleBaseDto.getThumbNail());
			articleInfo.setUrl(UrlUtil.getH5Url(articleBaseDto.getArticleId()));
			// The source URL repeats the H5 detail URL built from the article id, so both links
			// point to the same page.
			articleInfo.setContent_source_url(articleInfo.getUrl());
			articleInfos.add(articleInfo);
		}
		return articleInfos;
	}
	
	private long id;

	private String mediaId;

	private int mediaType = 5;

	private List<ArticleInfo> newsItem;

}
