/*
 * Declares, over CommonDao, the lookup of an official account's subscribe reply by authorizer app
 * id.
 */
package com.ixtavan.tianxiao.dal.wechat.dao;

import com.ixtavan.tianxiao.dal.wechat.po.OrgWechatReplyForSubscribe;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

public interface OrgWechatReplyForSubscribeDao extends CommonDao<OrgWechatReplyForSubscribe> {

    OrgWechatReplyForSubscribe getByAppId(String authorizerAppId);
}
