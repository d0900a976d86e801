/*
 * Reads the default permission rows of a role at a vip level through the inherited SQL builder
 * support. A private helper builds the shared filter on vip level and role type, ordered by id
 * ascending. Each public query adds at most one more condition to that filter before running
 * queryList. Device filtering is optional. The code lookup returns at once, without a query, when
 * no codes are given.
 */
package com.ixtavan.tianxiao.dal.pcAuthority.dao.impl;

import com.ixtavan.tianxiao.dal.pcAuthority.dao.TxRolePermissionDao;
import com.ixtavan.tianxiao.dal.pcAuthority.po.TxRolePermission;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Default permission settings of a role (RoleType) at a vip level; callers pass the vip level first.
 */
@Repository
public class TxRolePermissionDaoImpl extends JdbcTemplateDaoSupport<TxRolePermission> implements TxRolePermissionDao {

    public TxRolePermissionDaoImpl() {
        // Passes the entity class to the support base, so its builders and row mapping target
        // TxRolePermission.
        super(TxRolePermission.class);
    }

    /**
     * Callers add their own conditions to the returned builder before running it, and the
     * ascending id order keeps result lists stable between calls.
     */
    private SingleSqlBuilder<TxRolePermission> role(Integer vipLevel, Integer roleType) {
        SingleSqlBuilder<TxRolePermission> builder = createSqlBuilder();
        builder.eq("vipLevel", vipLevel);
        builder.eq("roleType", roleType);
        builder.asc("id");
        return builder;
    }

    /** The role's settings on the device (all devices when null). */
    @Override
    public List<TxRolePermission> getTxRolePermissionsByVipLevelAndRole(Integer vipLevel, Integer roleType,
            Integer deviceType) {
        SingleSqlBuilder<TxRolePermission> builder = role(vipLevel, roleType);
        // With a null deviceType no device condition is added, so rows of every device type come
        // back.
        if (deviceType != null) {
            builder.eq("deviceType", deviceType);
        }
        return queryList(builder);
    }

    @Override
    public List<TxRolePermission> getTxRolePermissionsByVipLevelAndRole(Integer vipLevel, Integer roleType) {
        return getTxRolePermissionsByVipLevelAndRole(vipLevel, roleType, null);
    }

    /** The role's settings of the permission codes. */
    @Override
    public List<TxRolePermission> getTxRolePermissionsByCodes(Integer vipLevel, Integer roleType, Collection<Long> pCodes) {
        // Null or empty codes return the immutable Collections.emptyList, so no IN condition with
        // an empty list is ever built.
        if (pCodes == null || pCodes.isEmpty()) {
            return Collections.emptyList();
        }
        SingleSqlBuilder<TxRolePermission> builder = role(vipLevel, roleType);
        builder.in("pCode", pCodes);
        return queryList(builder);
    }
}
