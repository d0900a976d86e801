/*
 * Declares OrgWechatMediaNews data access scoped by app id: get, update and delete by media id,
 * paged search with a count, and a map from media id to update time.
 */
package com.ixtavan.tianxiao.dal.wechat.dao;

import com.ixtavan.tianxiao.dal.wechat.po.OrgWechatMediaNews;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface OrgWechatMediaNewsDao extends CommonDao<OrgWechatMediaNews> {

	OrgWechatMediaNews getByMediaId(String appId, String mediaId);

	void updateByMediaId(OrgWechatMediaNews mediaNews);

	void delByMediaIds(String appId, List<String> idList);

	Map<String, Date> mapKeyMediaIdValueWechatUpdateTime(String appId);

	int count(String appId);

	List<OrgWechatMediaNews> search(String appId, PageDto pageDto);

	/**
	 * Takes only a media id, with no app id parameter, unlike delByMediaIds.
	 */
	void delByMediaId(String mediaId);

	List<OrgWechatMediaNews> getByAppIdAndType(String appId,int type);
	
}
