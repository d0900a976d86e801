package com.ixtavan.tianxiao.dal.wechat.dao;

import com.ixtavan.tianxiao.dal.wechat.constant.WechatOpenIdEntityType;
import com.ixtavan.tianxiao.dal.wechat.po.OrgWechatOpenIdRecord;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.List;

/**
 * Data access for records linking an open id to an entity under an app.
 */
public interface OrgWechatOpenIdRecordDao extends CommonDao<OrgWechatOpenIdRecord> {

    /**
     * Open id is a String in both listBy overloads that take an app id first.
     */
    public List<OrgWechatOpenIdRecord> listBy(String authorizerAppId, String openId, WechatOpenIdEntityType entityType);

    public List<OrgWechatOpenIdRecord> listBy(String authorizerAppId, Long entityId, String openId, WechatOpenIdEntityType entity);

    /**
     * Here and in the last listBy, the openId parameter is a Long, not a String.
     */
    public OrgWechatOpenIdRecord getBy(String authorizerAppId, Long openId, Long entityId, WechatOpenIdEntityType entityType);

    /**
     * Argument order differs from the other listBy overloads: open id comes first.
     */
    public List<OrgWechatOpenIdRecord> listBy(Long openId, String appId, WechatOpenIdEntityType entityType);

}
