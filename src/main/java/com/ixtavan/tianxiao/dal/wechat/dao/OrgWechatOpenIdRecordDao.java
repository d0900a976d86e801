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

    public List<OrgWechatOpenIdRecord> listBy(String authorizerAppId, Long entityId, String openId, WechatOpenIdEntityType entityType);

    /**
     * Here and in the last listBy, the lookup takes the Long orgId, not a String open id.
     */
    public OrgWechatOpenIdRecord getBy(String authorizerAppId, Long orgId, Long entityId, WechatOpenIdEntityType entityType);

    /**
     * Argument order differs from the other listBy overloads: the org id comes first.
     */
    public List<OrgWechatOpenIdRecord> listBy(Long orgId, String appId, WechatOpenIdEntityType entityType);

}
