package com.ixtavan.doorgod.dal.sys.dao;

import com.ixtavan.doorgod.dal.sys.po.DoorGodApplication;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

public interface DoorGodApplicationDao extends CommonDao<DoorGodApplication> {

    /**
     * The application of this app id, or null.
     */
    DoorGodApplication getAppByParams(String appId);
}
