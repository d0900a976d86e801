/*
 * Declares, over CommonDao, a lookup and a delete of OrgWechatCustomActivity rows by activity id
 * and activity type together.
 */
package com.ixtavan.tianxiao.dal.wechat.dao;

import com.ixtavan.tianxiao.dal.wechat.po.OrgWechatCustomActivity;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

public interface OrgWechatCustomActivityDao extends CommonDao<OrgWechatCustomActivity> {

    OrgWechatCustomActivity get(Integer activityId, Integer activityType);

    void deleteBy(Integer activityId, Integer activityType);
}
