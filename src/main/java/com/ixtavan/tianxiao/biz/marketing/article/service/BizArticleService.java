/*
 * Declares article operations scoped by organization id: listing media news for a page, sending a
 * media item by its id, loading one article's detail, and creating a picture article from content
 * text.
 */
package com.ixtavan.tianxiao.biz.marketing.article.service;

import com.ixtavan.tianxiao.sal.marketing.article.dto.ArticleDetailDto;
import com.ixtavan.tianxiao.sal.marketing.article.dto.PicArticleDetailListDto;
import com.ixtavan.tianxiao.sal.wechat.dto.media.MediaNewsDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.List;

public interface BizArticleService {

	public List<MediaNewsDto> getMediaNews(Integer orgId, PageDto pageDto);

	public void sendMedia(Integer orgId, String idMediaNew);

	public ArticleDetailDto getArticleInfo(String articleId, Long orgId);

	public PicArticleDetailListDto createPicArticle(long orgId, String content);

}
