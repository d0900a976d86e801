/*
 * Spring repository implementing OrgBankInfoDao; the generic CommonDao operations come from the
 * JdbcTemplateDaoSupport base class typed to OrgBankInfo.
 */
package com.ixtavan.tianxiao.dal.finance.dao.impl;

import com.ixtavan.tianxiao.dal.finance.dao.OrgBankInfoDao;
import com.ixtavan.tianxiao.dal.finance.po.OrgBankInfo;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import org.springframework.stereotype.Repository;

/**
 * Marks the class as a Spring bean, so it can be injected wherever an OrgBankInfoDao is required.
 */
@Repository
public class OrgBankInfoDaoImpl extends JdbcTemplateDaoSupport<OrgBankInfo> implements OrgBankInfoDao {

    @Override
    public OrgBankInfo getCardByNo(String bankNo) {
        return null;
    }

    @Override
    public OrgBankInfo getCardByIconUrl(String iconUrl) {
        return null;
    }

}
