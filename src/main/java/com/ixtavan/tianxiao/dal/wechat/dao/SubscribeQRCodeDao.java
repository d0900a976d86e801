/*
 * Declares CommonDao access to SubscribeQRCode records, looked up either by org id with app id or
 * by authorizer app id alone.
 */
package com.ixtavan.tianxiao.dal.wechat.dao;

import com.ixtavan.tianxiao.dal.wechat.po.SubscribeQRCode;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

public interface SubscribeQRCodeDao extends CommonDao<SubscribeQRCode>{

	SubscribeQRCode getQRCode(Integer orgId, String appId);

	SubscribeQRCode getByAuthorizerAppId(String authorizerAppId);
	
}
