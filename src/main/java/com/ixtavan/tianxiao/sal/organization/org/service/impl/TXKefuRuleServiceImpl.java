/*
 * Reads and writes an org's kefu rule row. A missing row gives an unsaved default, and the save
 * sets create time once and update time on every call before a save-or-update.
 */
package com.ixtavan.tianxiao.sal.organization.org.service.impl;

import com.ixtavan.tianxiao.dal.org.dao.TXKefuRuleDao;
import com.ixtavan.tianxiao.dal.org.po.TXKefuRule;
import com.ixtavan.tianxiao.sal.organization.org.service.TXKefuRuleService;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TXKefuRuleServiceImpl implements TXKefuRuleService {

    @Autowired
    private TXKefuRuleDao txKefuRuleDao;

    /** The org's rule; an org without one gets the defaults (0, not stored). */
    @Override
    public TXKefuRule getByOrgId(Integer orgId) {
        TXKefuRule rule = txKefuRuleDao.getByOrgId(orgId);
        if (rule == null) {
            rule = new TXKefuRule();
            rule.setOrgId(orgId);
            rule.setConsultRule(0);
            rule.setBespeakRule(0);
        }
        return rule;
    }

    @Override
    public void saveTXKefuRule(TXKefuRule txKefuRule) {
        Date now = new Date();
        // An existing row keeps its create time. An unsaved default from getByOrgId receives now.
        if (txKefuRule.getCreateTime() == null) {
            txKefuRule.setCreateTime(now);
        }
        txKefuRule.setUpdateTime(now);
        txKefuRuleDao.saveOrUpdate(txKefuRule);
    }
}
