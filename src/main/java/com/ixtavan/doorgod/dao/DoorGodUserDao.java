package com.ixtavan.doorgod.dao;

import com.ixtavan.doorgod.po.DoorGodUser;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.List;

public interface DoorGodUserDao extends CommonDao<DoorGodUser> {

    /**
     * The users with these DoorGod ids (row ids).
     */
    List<DoorGodUser> getUsersByIds(Collection<Long> ids);

    /**
     * The users of a client with these outside user ids and this role.
     */
    List<DoorGodUser> getUsersByUserIds(Long clientId, Collection<Long> userIds, Integer userRole);

    List<DoorGodUser> getUsersByRoleType(Integer userRole);

    /**
     * The users of a client by exact name and/or mobile; a blank one is not filtered on.
     */
    List<DoorGodUser> getUsersByNameOrMobile(Long clientId, String userName, String userMobile);

    /**
     * The user of a client with this outside user id and role, or null.
     */
    DoorGodUser getUserByParams(Long clientId, Long userId, Integer userRole);
}
