package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.OrgConfig;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

public interface OrgConfigDao extends CommonDao<OrgConfig> {

    /** The org's setting of the key, or null. */
    OrgConfig getOrgConfig(Integer orgId, String configKey);
}
