/*
 * Spring service that lists the campus account records for an organization id and returns the
 * DAO's list as is.
 */
package com.ixtavan.tianxiao.sal.organization.org.service.impl;

import com.ixtavan.tianxiao.dal.org.dao.TXCampusAccountDao;
import com.ixtavan.tianxiao.dal.org.po.TXCampusAccount;
import com.ixtavan.tianxiao.sal.organization.org.service.TXCampusAccountService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TXCampusAccountServiceImpl implements TXCampusAccountService {

    @Autowired
    private TXCampusAccountDao txCampusAccountDao;
    /**
     * There is no null check on orgId and no filtering here; callers receive exactly what the DAO
     * returns.
     */
    @Override
    public List<TXCampusAccount> getByOrgId(Integer orgId) {
        List<TXCampusAccount> account = txCampusAccountDao.getByOrgId(orgId);
        return account;
    }
}
