/*
 * Declares Fans queries on top of CommonDao, implemented over yunying.org_wechat_fans by
 * FansDaoImpl. It covers lookup by open id, paged search and counts per authorizer app, maps keyed
 * by open id, and per-app totals over a date range. It also covers scans for fans with an empty
 * head_img_url_gsx and a bulk unsubscribe update.
 */
package com.ixtavan.tianxiao.dal.wechat.dao;

import com.ixtavan.tianxiao.dal.wechat.po.Fans;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface FansDao extends CommonDao<Fans> {

	Fans getByOpenId(String openId);

	List<Fans> search(String authorizerAppId, String searchText, PageDto pageDto);

	Integer count(String authorizerAppId);

	Map<String, Integer> checkOpenIdExist(List<String> openIds);

	Integer countSubscribe(String authorizerAppId);

	Map<String, Fans> mapKeyOpenIdValueFans(List<String> openIds);

	Map<String, Integer> fansTotaByAppIds(List<String> appIds, Date startDate, Date endDate);
	
	Map<String,Integer> getOrgWechatAuthorizerOfStudentTotal(List<String> appIds,Integer subscribe,Date startDate,Date endDate);

	List<Fans> listFansWhichGxsImgIsNull(String appId, PageDto page);

	List<Fans> listFansWhichGxsImgIsNull(String appId, PageDto page, Long minId, Long maxId);

	/**
	 * Returns the number of changed rows, or 0 without touching the table when subscribeList is
	 * empty.
	 */
	Integer batchUpdateFansToUnSubscribe(String authorizerAppId, Collection<String> subscribeList, Date listGetTime);

	List<String> listOpenIds(String authorizerAppId);
}
