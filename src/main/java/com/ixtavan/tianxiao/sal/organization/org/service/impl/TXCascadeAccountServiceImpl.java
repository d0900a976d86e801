/*
 * Spring service that answers cascade account lookups by passing the credential id straight to the
 * injected DAO and returning its list, with no filtering or caching.
 */
package com.ixtavan.tianxiao.sal.organization.org.service.impl;

import com.ixtavan.tianxiao.dal.org.dao.TXCascadeAccountDao;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeAccount;
import com.ixtavan.tianxiao.sal.organization.org.service.TXCascadeAccountService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TXCascadeAccountServiceImpl implements TXCascadeAccountService {
    /**
     * Injected by Spring; this is the service's only state.
     */
    @Autowired
    private TXCascadeAccountDao txCascadeAccountDao;
    
	@Override
	public List<TXCascadeAccount> getByCredentialId(Integer id) {
        return txCascadeAccountDao.getByCredentialId(id);
	}

}
