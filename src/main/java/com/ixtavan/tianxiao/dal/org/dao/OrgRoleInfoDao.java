/*
 * Data access for organization role info, adding a lookup by org id with optional field names.
 */
package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.OrgRoleInfo;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

public interface OrgRoleInfoDao extends CommonDao<OrgRoleInfo> {
    OrgRoleInfo getByOrgId(Long orgId, String... fields);
}
