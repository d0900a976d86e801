package com.ixtavan.doorgod.dal.sys.dao;

import com.ixtavan.doorgod.dal.sys.po.DoorGodUser;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.List;

public interface DoorGodUserDao extends CommonDao<DoorGodUser> {

    /**
     * The user of a client with this outside user id and role (the first one made), or null.
     */
    DoorGodUser getUserByParams(Long clientId, Long userId, Integer userRole);

    /**
     * The users of a client with these outside user ids and this role.
     */
    List<DoorGodUser> getUsersByUserIds(Long clientId, Collection<Long> userIds, Integer userRole);
}
