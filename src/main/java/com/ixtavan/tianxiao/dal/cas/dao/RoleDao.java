/*
 * Data-access contract for role rows that adds a lookup of a single role by its tag.
 */
package com.ixtavan.tianxiao.dal.cas.dao;

import com.ixtavan.tianxiao.dal.cas.po.Role;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

public interface RoleDao extends CommonDao<Role> {
    Role getRoleByTag(String tag);
}
