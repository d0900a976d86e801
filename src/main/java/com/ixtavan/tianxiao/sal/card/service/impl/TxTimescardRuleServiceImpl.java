/*
 * Reads and writes an org's times card delay rule, looking the row up by org id through
 * TxTimescardRuleDao. getRuleByOrgId starts from a default TimescardRuleDto and copies in the
 * three limits only when a row exists. updateOrSave first validates the dto, then updates the
 * existing row or builds a new one.
 */
package com.ixtavan.tianxiao.sal.card.service.impl;

import com.ixtavan.tianxiao.dal.signup.dao.TxTimescardRuleDao;
import com.ixtavan.tianxiao.dal.signup.po.TxTimescardRule;
import com.ixtavan.tianxiao.sal.card.dto.TimescardRuleDto;
import com.ixtavan.tianxiao.sal.card.service.TxTimescardRuleService;

import java.util.Date;

import lombok.NonNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * An org's times card delay rule (yunying.tx_timescard_rule); an org without a row has the defaults of
 * TimescardRuleDto.
 */
@Service
public class TxTimescardRuleServiceImpl implements TxTimescardRuleService {

    @Autowired
    private TxTimescardRuleDao txTimescardRuleDao;

    @Override
    public TimescardRuleDto getRuleByOrgId(Long orgId) {
        // A fresh dto means an org with no row gets whatever defaults the dto carries.
        TimescardRuleDto dto = new TimescardRuleDto();
        TxTimescardRule rule = txTimescardRuleDao.getByOrgId(orgId);
        if (rule != null) {
            dto.setMaxDeferTimes(rule.getMaxDeferTimes());
            dto.setMaxTotalDeferDays(rule.getMaxTotalDeferDays());
            dto.setMinDeferDaysEachtime(rule.getMinDeferDaysEachtime());
        }
        return dto;
    }

    /**
     * Checks the rule, then writes the org's row; an org without a row that keeps the defaults gets none.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateOrSave(@NonNull Long orgId, @NonNull TimescardRuleDto dto) {
        // Validation comes before the lookup and any write.
        dto.valide();
        TxTimescardRule rule = txTimescardRuleDao.getByOrgId(orgId);
        // One timestamp serves as both createTime and updateTime of a new row.
        Date now = new Date();
        if (rule == null) {
            // With no row and a dto that ignore() accepts, this returns without inserting, so the
            // org stays on the defaults.
            if (dto.ignore()) {
                return;
            }
            rule = new TxTimescardRule();
            rule.setOrgId(orgId);
            rule.setCreateTime(now);
        }
        rule.setMaxDeferTimes(dto.getMaxDeferTimes());
        rule.setMaxTotalDeferDays(dto.getMaxTotalDeferDays());
        rule.setMinDeferDaysEachtime(dto.getMinDeferDaysEachtime());
        rule.setUpdateTime(now);
        txTimescardRuleDao.saveOrUpdate(rule);
    }
}
