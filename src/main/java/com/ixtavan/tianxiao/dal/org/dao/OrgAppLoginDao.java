/*
 * Contract for deleting OrgAppLogin records by organization id and saving one record.
 */
package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.OrgAppLogin;

public interface OrgAppLoginDao {

    void deleteOrgAppLoginByOrgId(Integer orgId);

    void save(OrgAppLogin orgAppLogin);
}
