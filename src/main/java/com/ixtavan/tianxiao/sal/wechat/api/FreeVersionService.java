/*
 * Declares checks, by organization id or app id, for whether a WeChat official account is a free
 * user, plus an authorizer-info lookup.
 */
package com.ixtavan.tianxiao.sal.wechat.api;

import com.ixtavan.tianxiao.dal.wechat.po.AuthorizerInfo;

public interface FreeVersionService {

	/**
	 * 判断某一个教学机构的微信公众号是否为免费用户
	 * */
	boolean isFreeAccount(Integer orgId);

	/**
	 * 判断某一个AppId的微信公众号是否为免费用户
	 * */
	boolean isFreeAccount(String appId);

	AuthorizerInfo getFAAuthorizerInfo();

	boolean isFreeAccountOrUnBindWechatApp(Integer orgId);



}
