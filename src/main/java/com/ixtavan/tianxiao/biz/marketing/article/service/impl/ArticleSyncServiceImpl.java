/*
 * Copies recently published feed articles into the activity article store one channel at a time,
 * then mails a count for each channel. syncArticle gathers the channels matching the
 * TouTiaoArticleEnum type descriptions plus the other channels. For each channel it reads the
 * last-sync time from Redis, loads up to 1000 newer feed rows, fetches their articles and inserts
 * converted ArticleDetail rows. The Redis watermark, one per channel name, is the state shared
 * between runs. It moves only after a channel's insert succeeds, so a failed channel is retried
 * from the same point on the next run.
 */
package com.ixtavan.tianxiao.biz.marketing.article.service.impl;

import com.ixtavan.tianxiao.biz.marketing.article.service.ArticleSyncService;
import com.ixtavan.tianxiao.biz.marketing.utils.SynchMailSender;
import com.ixtavan.tianxiao.dal.activity.dao.article.ArticleBaseInfoDao;
import com.ixtavan.tianxiao.dal.activity.po.ArticleBaseInfo;
import com.ixtavan.tianxiao.dal.activity.po.ArticleDetail;
import com.ixtavan.tianxiao.dal.article.dao.BisArticleInfoDao;
import com.ixtavan.tianxiao.dal.article.dao.BisChannelInfoDao;
import com.ixtavan.tianxiao.dal.article.dao.BisFeedChannelDao;
import com.ixtavan.tianxiao.dal.article.po.BisArticleInfo;
import com.ixtavan.tianxiao.dal.article.po.BisChannelInfo;
import com.ixtavan.tianxiao.dal.article.po.BisFeedChannel;
import com.ixtavan.tianxiao.enums.RedisKeyEnums;
import com.ixtavan.tianxiao.sal.marketing.article.enums.TouTiaoArticleEnum;
import com.ixtavan.tianxiao.sal.marketing.commons.service.RedisService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.ListUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.math.RandomUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ArticleSyncServiceImpl implements ArticleSyncService {

	private static final Logger log = LoggerFactory.getLogger(ArticleSyncServiceImpl.class);

	@Autowired
	private BisChannelInfoDao bisChannelInfoDao;

	@Autowired
	private BisFeedChannelDao bisFeedChannelDao;

	@Autowired
	private BisArticleInfoDao bisArticleInfoDao;

	@Autowired(required = false)
	private ArticleBaseInfoDao articleBaseInfoDao;

	@Autowired
	private RedisService redisService;

	/**
	 * Milliseconds in one day (86,400,000), used to place a channel's first sync window ten days
	 * back.
	 */
	public static final Long ONE_DAY = 24 * 60 * 60 * 1000L;

	@Override
	public void syncArticle() {
		log.debug(" begin to syncArticles ");
		List<String> typeDescs = TouTiaoArticleEnum.getTypeDescs();
		// Without type descriptions there is nothing to query, so the run ends without sending any
		// mail.
		if (GenericsUtils.isNullOrEmpty(typeDescs)) {
			return;
		}

		List<BisChannelInfo> listBisChannelInfos = bisChannelInfoDao.listBisChannelInfos(typeDescs);
		List<BisChannelInfo> listOtherBisChannelInfos = bisChannelInfoDao.listOtherBisChannelInfos(typeDescs);
		// The two lists are merged before the emptiness check, so the run goes on if either query
		// found channels.
		listBisChannelInfos.addAll(listOtherBisChannelInfos);
		log.info("find all bisChannelInfos are : {} ", listBisChannelInfos);
		if (GenericsUtils.isNullOrEmpty(listBisChannelInfos)) {
			return;
		}
		PageDto pageDto = new PageDto();
		// Caps each channel's feed query at a page size of 1000 rows per run.
		pageDto.setPageSize(1000);

		Map<String, Integer> typeCounts = Maps.newHashMap();

		for (BisChannelInfo bisChannelInfo : listBisChannelInfos) {
			log.info("begin to sync type : {} ", bisChannelInfo);
			Long curSysnTime = getPreSyncTime(bisChannelInfo.getName());
			Long channelId = bisChannelInfo.getId();
			List<BisFeedChannel> listFeedIdsWithPublistTime = bisFeedChannelDao.listFeedIdsWithPublistTime(channelId,
					curSysnTime, pageDto);
			if (GenericsUtils.isNullOrEmpty(listFeedIdsWithPublistTime)) {
				log.info("can not find any feedChannel with channel type : {} ", bisChannelInfo.getName());
				continue;
			}

			// Collects the feedId of each feed row; these ids are the keys used to load the
			// article rows.
			List<Long> articleIds = ListUtil.toKeyList(listFeedIdsWithPublistTime, "feedId", BisFeedChannel.class);

			try {
				// The channel name selects the article category; the recorded count is the number
				// of article rows loaded for the channel and is reported in the notification mail.
				int count = searchArticleAndReStore(TouTiaoArticleEnum.getCategory(bisChannelInfo.getName()), articleIds);
				typeCounts.put(bisChannelInfo.getName(), count);
			} catch (Exception e) {
				// A failed channel is skipped before its watermark is reset, so the next run
				// retries the same window, and it gets no entry in typeCounts.
				log.error("can not insert docs for type : {} cause by : {} ", bisChannelInfo.getName(), e);
				continue;
			}

			// 文章拉去完成，重新设置最新同步时间
			reSetLastSyncTime(bisChannelInfo.getName(), listFeedIdsWithPublistTime.get(listFeedIdsWithPublistTime.size() - 1));

		}

		// 同步数据后，发送邮件提醒
		SynchMailSender.sendNotifyMail(typeCounts);

	}

	/**
	 * Stores the feed row's publish time in epoch milliseconds under the channel's key, where
	 * getPreSyncTime reads it on the next run.
	 */
	private void reSetLastSyncTime(String name, BisFeedChannel bisFeedChannel) {
		String key = createSpecialKey(name);
		redisService.setKey(key, bisFeedChannel.getPublishTime().getTime());
		log.info("reset last sync time to : {} and the type name is : {} ",
				getStrByDateFormate(new Date(bisFeedChannel.getPublishTime().getTime()), "yyyy-MM-dd HH:mm:ss"), name);
	}

	private Long getPreSyncTime(String name) {
		String key = createSpecialKey(name);
		Long syncTime = (Long) redisService.getKeyValue(key);
		if (syncTime == null) {
			log.info("pre sync time is not exists ,and will use current time to startup sync task");
			// First run for a channel: start from now minus 864,000,000 ms, i.e. ten days.
			syncTime = new Date().getTime() - 10 * ONE_DAY;
		}
		return syncTime;
	}

	/**
	 * Builds one key per channel name from the SYNC_ONELINE_ARTICLE template, so each channel
	 * keeps its own watermark.
	 */
	private String createSpecialKey(String name) {
		String format = RedisKeyEnums.HD.SYNC_ONELINE_ARTICLE.getRedisKey();
		return String.format(format, name);
	}

	private int searchArticleAndReStore(Integer category, List<Long> listFeedIdsWithPublistTime) {
		log.info("begin to search all article ,and the length of ids is : {}  ", listFeedIdsWithPublistTime.size());
		List<BisArticleInfo> listBisArticleInfos = bisArticleInfoDao.listBisArticleInfos(listFeedIdsWithPublistTime);
		log.info("find all articles's size is : {} ", listBisArticleInfos.size());
		// An empty lookup inserts nothing and returns 0; otherwise the count includes any articles
		// that toArticles drops for lacking a cover.
		if (GenericsUtils.notNullAndEmpty(listBisArticleInfos)) {
			List<ArticleBaseInfo> articles = toArticles(category, listBisArticleInfos);
			articleBaseInfoDao.insertArticles(articles);
			return listBisArticleInfos.size();
		}
		return 0;
	}

	private List<ArticleBaseInfo> toArticles(Integer category, List<BisArticleInfo> listBisArticleInfos) {
		List<ArticleBaseInfo> articles = Lists.newArrayListWithCapacity(listBisArticleInfos.size());
		for (BisArticleInfo bisArticle : listBisArticleInfos) {
			ArticleDetail articleDetail = new ArticleDetail();
			articleDetail.setAbstractContent(bisArticle.getSummary());

			String coverUrl = bisArticle.getCoverUrl();
			// Articles without a cover image are dropped, so the result can be shorter than the
			// input.
			if (GenericsUtils.isNullOrEmpty(coverUrl)) {
				continue;
			}
			// Only the first comma-separated cover is kept, e.g. "a.jpg,b.jpg" yields "a.jpg".
			String[] coverUrls = coverUrl.split(",");
			articleDetail.setArticleImg(coverUrls[0]);
			String title = bisArticle.getTitle();
			// All whitespace is removed, not just trimmed, e.g. "New  Spring Course" becomes
			// "NewSpringCourse".
			title = title.replaceAll("\\s+", "");
			articleDetail.setArticleTitle(title);
			articleDetail.setArticleUrl(bisArticle.getOriArticleUrl());

			String author = bisArticle.getAuthor();
			author = GenericsUtils.isNullOrEmpty(author) ? "天校" : author;
			articleDetail.setAuthor(author);
			articleDetail.setContent(bisArticle.getContent());
			articleDetail.setCreateTime(bisArticle.getCreateTime().getTime());
			String pushTime = ArticleSyncServiceImpl.getStrByDateFormate(bisArticle.getPublishTime(), "yyyy-MM-dd HH:mm:ss");
			articleDetail.setPushTime(pushTime);

			// Likes are random in 0..8999, and visits are likes plus another 0..8999, so visits
			// are never below likes; e.g. 1200 likes plus 500 gives 1700 visits.
			int baseCount = RandomUtils.nextInt(9000);
			String thumbUpCount = String.valueOf(baseCount);
			articleDetail.setThumbUpCount(thumbUpCount);
			int visitCountBase = baseCount + RandomUtils.nextInt(9000);
			String visitCount = String.valueOf(visitCountBase);
			articleDetail.setVisitCount(visitCount);
			articleDetail.setCategory(category);

			articles.add(articleDetail);

		}
		return articles;
	}

	/**
	 * 格式化时间
	 */
	public static String getStrByDateFormate(Date date, String formate) {
		if (date == null) {
			return "";
		}
		// SimpleDateFormat holds mutable state, so a new instance per call avoids sharing one
		// between threads.
		SimpleDateFormat dateFormat = new SimpleDateFormat(formate);
		String formatted = dateFormat.format(date);
		return formatted;
	}

}
