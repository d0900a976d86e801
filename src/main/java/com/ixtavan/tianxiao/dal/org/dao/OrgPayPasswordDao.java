/*
 * Data access for organization payment passwords, adding a single lookup by org id to CommonDao.
 */
package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.OrgPayPassword;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

public interface OrgPayPasswordDao extends CommonDao<OrgPayPassword> {
	
	public OrgPayPassword getPayPwdByOrgId(Integer orgId);
	
}
