package com.ixtavan.tianxiao.sal.organization.org.service.impl;

import com.ixtavan.tianxiao.dal.org.dao.TXSaleClueRuleDao;
import com.ixtavan.tianxiao.dal.org.po.TXSaleClueRule;
import com.ixtavan.tianxiao.sal.organization.org.service.TXSaleClueRuleService;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TXSaleClueRuleServiceImpl implements TXSaleClueRuleService {

    @Autowired
    private TXSaleClueRuleDao txSaleClueRuleDao;

    /** The org's rule; an org without one gets the defaults (not stored, id null). */
    @Override
    public TXSaleClueRule getByOrgId(Integer orgId) {
        TXSaleClueRule rule = txSaleClueRuleDao.getByOrgId(orgId);
        return rule == null ? defaultRule(orgId) : rule;
    }

    /** The rules of the orgs keyed by org id; orgs without one get the defaults. */
    @Override
    public Map<Integer, TXSaleClueRule> queryByIds(Collection<Integer> orgIds) {
        Map<Integer, TXSaleClueRule> map = new HashMap<>();
        for (TXSaleClueRule rule : txSaleClueRuleDao.getByOrgIds(orgIds)) {
            map.put(rule.getOrgId(), rule);
        }
        if (orgIds != null) {
            for (Integer orgId : orgIds) {
                map.computeIfAbsent(orgId, this::defaultRule);
            }
        }
        return map;
    }

    @Override
    public void saveTXSaleClueRule(TXSaleClueRule txSaleClueRule) {
        Date now = new Date();
        if (txSaleClueRule.getCreateTime() == null) {
            txSaleClueRule.setCreateTime(now);
        }
        txSaleClueRule.setUpdateTime(now);
        txSaleClueRuleDao.saveOrUpdate(txSaleClueRule);
    }

    /** Everything off: clues may be pulled, none returned or moved, no limits, no notices. */
    private TXSaleClueRule defaultRule(Integer orgId) {
        TXSaleClueRule rule = new TXSaleClueRule();
        rule.setOrgId(orgId);
        rule.setClueAllot(0);
        rule.setReturnClue(0);
        rule.setClueTransValid(0);
        rule.setMaxClueCount(0);
        rule.setMaxClueDelay(0);
        rule.setAttendClassMsg(0);
        rule.setSignupMsg(0);
        rule.setSigninMsg(0);
        rule.setEvaluateMsg(0);
        rule.setConsultSourceSort("");
        return rule;
    }
}
