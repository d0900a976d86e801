package com.ixtavan.doorgod.dal.sys.dao;

import com.ixtavan.doorgod.dal.sys.po.DoorGodClient;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

public interface DoorGodClientDao extends CommonDao<DoorGodClient> {

    /**
     * The client of an org in an application (door_god_application id), or null when the org lacks it.
     */
    DoorGodClient getClientByParams(Long appId, Long orgId);
}
