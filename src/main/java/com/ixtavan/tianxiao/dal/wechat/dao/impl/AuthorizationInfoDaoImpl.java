/*
 * Keeps official account authorisations by org and by authorizer app id. Both deletes go through
 * markDeleted, which changes isDel and updateTime rather than removing rows, and every read
 * filters on isDel = NORMAL except getByOrgId with containDel true. mapAppIdByorgId turns the
 * selected orgId and authorizerAppId columns into a map.
 */
package com.ixtavan.tianxiao.dal.wechat.dao.impl;

import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.wechat.dao.AuthorizationInfoDao;
import com.ixtavan.tianxiao.dal.wechat.po.AuthorizationInfo;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * Authorisations of official accounts (yunying.org_wechat_authorization_info); deleting marks is_del, and
 * the lookups skip deleted rows unless asked to contain them.
 */
@Repository
public class AuthorizationInfoDaoImpl extends JdbcTemplateDaoSupport<AuthorizationInfo> implements AuthorizationInfoDao {

    @Override
    public void deleteByOrgId(Integer orgId) {
        markDeleted("orgId", orgId);
    }

    @Override
    public void deleteByAuthorizerAppId(String authorizerAppId) {
        markDeleted("authorizerAppId", authorizerAppId);
    }

    @Override
    public AuthorizationInfo getByOrgId(Integer orgId) {
        // Defaults to leaving deleted rows out.
        return getByOrgId(orgId, false);
    }

    @Override
    public AuthorizationInfo getByOrgId(Integer orgId, boolean containDel) {
        SingleSqlBuilder<AuthorizationInfo> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        if (!containDel) {
            builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        }
        // When an org has several rows, such as an old deleted one and a newer one, descending id
        // with one row picks the newest.
        builder.desc("id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    @Override
    public AuthorizationInfo getByAuthorizerAppId(String authorizerAppId) {
        SingleSqlBuilder<AuthorizationInfo> builder = createSqlBuilder();
        builder.eq("authorizerAppId", authorizerAppId);
        // Unlike getByOrgId this sets no order or row cap.
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        return uniqueResult(builder);
    }

    /** Org id to the app id of its account, for the orgs that have one. */
    @Override
    public Map<Long, String> mapAppIdByorgId(List<Long> orgIds) {
        SingleSqlBuilder<AuthorizationInfo> builder = createSqlBuilder("orgId", "authorizerAppId");
        builder.in("orgId", orgIds);
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        Map<Long, String> result = new HashMap<>();
        for (AuthorizationInfo info : queryList(builder)) {
            // orgId is an Integer on the entity, widened for the Long keys; a second row of the
            // same org replaces the first.
            result.put(info.getOrgId().longValue(), info.getAuthorizerAppId());
        }
        return result;
    }

    /**
     * The property and value pick the rows; isDel and updateTime are the values written, named to
     * update(), and updateTime takes the current time.
     */
    private void markDeleted(String property, Object value) {
        Map<String, Object> params = new HashMap<>();
        params.put(property, value);
        params.put("isDel", DeleteStatus.DELETED.getValue());
        params.put("updateTime", new Date());
        update(params, "isDel", "updateTime");
    }
}
