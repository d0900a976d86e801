/*
 * Data access for DoorGod clients, adding a lookup of every client that shares one union id.
 */
package com.ixtavan.doorgod.dao;

import com.ixtavan.doorgod.po.DoorGodClient;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.List;

public interface DoorGodClientDao extends CommonDao<DoorGodClient> {

    /**
     * The clients of one union.
     */
    List<DoorGodClient> listUnionClient(Long unionId);
}
