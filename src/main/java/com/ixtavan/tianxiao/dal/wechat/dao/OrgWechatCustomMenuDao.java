/*
 * Declares CommonDao access to OrgWechatCustomMenu records, a lookup by authorizer app id and a
 * listing of org ids as strings.
 */
package com.ixtavan.tianxiao.dal.wechat.dao;

import com.ixtavan.tianxiao.dal.wechat.po.OrgWechatCustomMenu;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.List;

public interface OrgWechatCustomMenuDao extends CommonDao<OrgWechatCustomMenu>{

	OrgWechatCustomMenu getByAuthorizerAppId(String authorizerAppId);
	
	List<String> OrgIdsHasWechatMenu();

}
