/*
 * Data-access contract for ApplicationAuthConfig records, adding a lookup filtered by several
 * function ids and one application type code.
 */
package com.ixtavan.tianxiao.dal.pcAuthority.dao;

import com.ixtavan.tianxiao.dal.pcAuthority.po.ApplicationAuthConfig;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.List;

public interface ApplicationAuthConfigDao extends CommonDao<ApplicationAuthConfig> {

    public List<ApplicationAuthConfig> getByIdsAndApplicationType(
            List<Long> functionIds, Integer applicationType);
}
