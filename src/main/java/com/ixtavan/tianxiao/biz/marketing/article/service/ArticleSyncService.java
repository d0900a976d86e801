/*
 * Declares a single no-argument, no-result operation that synchronizes articles.
 */
package com.ixtavan.tianxiao.biz.marketing.article.service;

public interface ArticleSyncService {
	public void syncArticle();
}
