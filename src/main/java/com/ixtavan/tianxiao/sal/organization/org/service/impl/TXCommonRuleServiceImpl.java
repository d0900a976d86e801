/*
 * Reads and writes an org's common rule row. The getter returns a default rule built in memory
 * when the org has none, and the save stamps timestamps before a save-or-update. A default fetched
 * here and later passed to the save is what stores it for the first time.
 */
package com.ixtavan.tianxiao.sal.organization.org.service.impl;

import com.ixtavan.tianxiao.dal.org.dao.TXCommonRuleDao;
import com.ixtavan.tianxiao.dal.org.po.TXCommonRule;
import com.ixtavan.tianxiao.sal.organization.constant.TXCommonRuleValue;
import com.ixtavan.tianxiao.sal.organization.org.service.TXCommonRuleService;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TXCommonRuleServiceImpl implements TXCommonRuleService {

    @Autowired
    private TXCommonRuleDao txCommonRuleDao;

    /** The org's rule; an org without one gets the defaults (not stored, id null). */
    @Override
    public TXCommonRule getByOrgId(Integer orgId) {
        TXCommonRule rule = txCommonRuleDao.getByOrgId(orgId);
        if (rule == null) {
            rule = new TXCommonRule();
            rule.setOrgId(orgId);
            rule.setStudentMobileRule(0);
            rule.setCallMobileRule(0);
            rule.setTeacherSignRule(0);
            rule.setConsumeRule(0);
            // Of all the defaults, this is the one not set to 0. It takes the code of
            // DEFAULT_VIP_CONSUME_RULE.
            rule.setVipConsumeRule(TXCommonRuleValue.DEFAULT_VIP_CONSUME_RULE.getCode());
            rule.setLeftKexiaoRule(0);
            rule.setFullClassRule(0);
        }
        return rule;
    }

    @Override
    public void saveTXCommonRule(TXCommonRule txCommonRule) {
        Date now = new Date();
        // The create time is set only when absent. A default rule being saved for the first time
        // gets now, and a loaded row keeps its original creation time.
        if (txCommonRule.getCreateTime() == null) {
            txCommonRule.setCreateTime(now);
        }
        txCommonRule.setUpdateTime(now);
        txCommonRuleDao.saveOrUpdate(txCommonRule);
    }
}
