/*
 * Queries DoorGod users by row ids, by a client's outside ids and role, by role alone, by name and
 * mobile, or as one user. Each method adds its conditions to a fresh SQL builder and runs a list
 * query, except getUserByParams, which sorts by id and caps the result at one row.
 */
package com.ixtavan.doorgod.dao.impl;

import com.ixtavan.doorgod.dao.DoorGodUserDao;
import com.ixtavan.doorgod.po.DoorGodUser;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Repository;

@Repository
public class DoorGodUserDaoImpl extends JdbcTemplateDaoSupport<DoorGodUser> implements DoorGodUserDao {

    @Override
    public List<DoorGodUser> getUsersByIds(Collection<Long> ids) {
        SingleSqlBuilder<DoorGodUser> builder = createSqlBuilder();
        // These are DoorGod row ids, the ids other tables refer to, not the outside user ids that
        // getUsersByUserIds matches.
        builder.in("id", ids);
        return queryList(builder);
    }

    @Override
    public List<DoorGodUser> getUsersByUserIds(Long clientId, Collection<Long> userIds, Integer userRole) {
        SingleSqlBuilder<DoorGodUser> builder = createSqlBuilder();
        builder.eq("clientId", clientId);
        builder.in("userId", userIds);
        builder.eq("userRole", userRole);
        return queryList(builder);
    }

    @Override
    public List<DoorGodUser> getUsersByRoleType(Integer userRole) {
        SingleSqlBuilder<DoorGodUser> builder = createSqlBuilder();
        // No client condition is set, so the list holds users of every client with this role.
        builder.eq("userRole", userRole);
        return queryList(builder);
    }

    @Override
    public List<DoorGodUser> getUsersByNameOrMobile(Long clientId, String userName, String userMobile) {
        SingleSqlBuilder<DoorGodUser> builder = createSqlBuilder();
        builder.eq("clientId", clientId);
        // Each non-blank value adds one more condition and a blank one adds none, so with both
        // blank the query returns every user of the client.
        if (StringUtils.isNotBlank(userName)) {
            builder.eq("userName", userName);
        }
        if (StringUtils.isNotBlank(userMobile)) {
            builder.eq("userMobile", userMobile);
        }
        return queryList(builder);
    }

    @Override
    public DoorGodUser getUserByParams(Long clientId, Long userId, Integer userRole) {
        SingleSqlBuilder<DoorGodUser> builder = createSqlBuilder();
        builder.eq("clientId", clientId);
        builder.eq("userId", userId);
        builder.eq("userRole", userRole);
        // Sorting by id with at most one row returns the lowest-id match when the same outside
        // user has several rows for the role.
        builder.asc("id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }
}
