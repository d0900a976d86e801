/*
 * Queries the DoorGod users of one client by their outside user id and role, either one user or a
 * set of outside ids at once.
 */
package com.ixtavan.doorgod.dal.sys.dao.impl;

import com.ixtavan.doorgod.dal.sys.dao.DoorGodUserDao;
import com.ixtavan.doorgod.dal.sys.po.DoorGodUser;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Collection;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class DoorGodUserDaoImpl extends JdbcTemplateDaoSupport<DoorGodUser> implements DoorGodUserDao {

    @Override
    public DoorGodUser getUserByParams(Long clientId, Long userId, Integer userRole) {
        SingleSqlBuilder<DoorGodUser> builder = createSqlBuilder();
        builder.eq("clientId", clientId);
        builder.eq("userId", userId);
        builder.eq("userRole", userRole);
        // Sorting by id with at most one row returns the earliest-made user when the same outside
        // id and role occur more than once.
        builder.asc("id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    @Override
    public List<DoorGodUser> getUsersByUserIds(Long clientId, Collection<Long> userIds, Integer userRole) {
        SingleSqlBuilder<DoorGodUser> builder = createSqlBuilder();
        builder.eq("clientId", clientId);
        // The outside ids become one IN condition, and the list comes back sorted by id, so
        // callers get a stable order.
        builder.in("userId", userIds);
        builder.eq("userRole", userRole);
        builder.asc("id");
        return queryList(builder);
    }
}
