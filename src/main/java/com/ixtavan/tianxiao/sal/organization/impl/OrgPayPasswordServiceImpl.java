/*
 * Spring service that passes an organization's pay-password record straight to OrgPayPasswordDao
 * for lookup by org id, insert and update, adding no checks or changes of its own. Callers must
 * pick add or update themselves, since nothing here looks for an existing record first.
 */
package com.ixtavan.tianxiao.sal.organization.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgPayPasswordDao;
import com.ixtavan.tianxiao.dal.org.po.OrgPayPassword;
import com.ixtavan.tianxiao.sal.organization.api.OrgPayPasswordService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OrgPayPasswordServiceImpl implements OrgPayPasswordService {
	private static final Logger log = LoggerFactory.getLogger(OrgPayPasswordServiceImpl.class);
	@Autowired
	private OrgPayPasswordDao orgPayPasswordDao;

	@Override
	public OrgPayPassword getOrgPayPwdByOrgId(Integer orgId) {
		// The DAO result is returned as is, so whatever the DAO gives for an unknown org id
		// reaches the caller unchanged.
		OrgPayPassword opp = orgPayPasswordDao.getPayPwdByOrgId(orgId);
		return opp;
	}

	@Override
	public void addOrgPayPwd(OrgPayPassword opp) {
		orgPayPasswordDao.save(opp);
	}

	@Override
	public void updateOrgPayPwd(OrgPayPassword opp) {
		orgPayPasswordDao.update(opp);
	}
}
