package com.ixtavan.tianxiao.sal.push.service.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgSubAccountDao;
import com.ixtavan.tianxiao.dal.org.po.OrgSubAccount;
import com.ixtavan.tianxiao.dal.push.constant.MsgUserRole;
import com.ixtavan.tianxiao.sal.organization.org.service.TxCascadeCredentialService;
import com.ixtavan.tianxiao.sal.push.service.OrgService;
import com.ixtavan.tianxiao.sal.push.service.PushRedisService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The org facts the push code needs: whether an account sees full mobiles, the message role of an
 * account, the org's campus row.
 */
@Service
public class OrgServiceImpl implements OrgService {

    @Autowired
    private TxCascadeCredentialService txCascadeCredentialService;

    @Autowired
    private PushRedisService pushRedisService;

    @Autowired
    private OrgSubAccountDao orgSubAccountDao;

    /** Whether the account (cascade id, null or 0 = the org's master account) of the org sees full mobiles. */
    @Override
    public boolean isShowMobile(Long orgId, Integer cascadeId) {
        return txCascadeCredentialService.isShowMobile(orgId, cascadeId);
    }

    /** The message role of the account (cascade id, 0 = the org's master account) of the org. */
    @Override
    public MsgUserRole getOrgAccountType(long orgId, long cascadeId) {
        return MsgUserRole.getByCode(pushRedisService.getOrgAccountType(orgId, (int) cascadeId));
    }

    /** The org's campus row (deleted or not), or null. */
    @Override
    public OrgSubAccount getOrgAccountInfo(int orgId) {
        return orgSubAccountDao.getByOrgIdIgnoreDelStatus(orgId);
    }
}
