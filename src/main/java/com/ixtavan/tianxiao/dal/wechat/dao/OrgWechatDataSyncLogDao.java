/*
 * Declares CommonDao access to OrgWechatDataSyncLog records, with a lookup and a count both scoped
 * to an authorizer app id and a WechatDataSyncType.
 */
package com.ixtavan.tianxiao.dal.wechat.dao;

import com.ixtavan.tianxiao.dal.wechat.constant.WechatDataSyncType;
import com.ixtavan.tianxiao.dal.wechat.po.OrgWechatDataSyncLog;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

public interface OrgWechatDataSyncLogDao extends CommonDao<OrgWechatDataSyncLog> {

    OrgWechatDataSyncLog getByAuthorizerAppId(String authorizerAppId, WechatDataSyncType syncType);

    Integer countOnGoingAndUnExpired(final String authorizerAppId, final WechatDataSyncType syncType);

}
