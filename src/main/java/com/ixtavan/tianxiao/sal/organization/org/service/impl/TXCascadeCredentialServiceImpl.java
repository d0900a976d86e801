/*
 * Spring service that resolves a mobile number to a single cascade credential by delegating to the
 * injected DAO, adding no checks of its own.
 */
package com.ixtavan.tianxiao.sal.organization.org.service.impl;

import com.ixtavan.tianxiao.dal.org.dao.TXCascadeCredentialDao;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeCredential;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TXCascadeCredentialServiceImpl implements TXCascadeCredentialService {
    @Autowired
    private TXCascadeCredentialDao txCascadeCredentialDao;
    
	@Override
	public TXCascadeCredential getByMobile(String mobile) {
		// The DAO result is returned as is, without a null check.
		TXCascadeCredential credential = txCascadeCredentialDao.getByMobile(mobile);
		
		return credential;
	}
}
