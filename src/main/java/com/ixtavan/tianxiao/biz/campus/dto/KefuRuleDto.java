/*
 * Builds a customer-service rule view from a stored rule and an optional text message, and checks
 * that any rule codes set are known values. from() fills it for responses, and valid() vets
 * incoming copies before they are used.
 */
package com.ixtavan.tianxiao.biz.campus.dto;

import com.ixtavan.tianxiao.biz.campus.constant.KefuRuleValue;
import com.ixtavan.tianxiao.dal.org.po.OrgTxtMsg;
import com.ixtavan.tianxiao.dal.org.po.TXKefuRule;
import com.google.common.collect.Lists;

import java.util.List;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
public class KefuRuleDto {
    private Integer consultRule;
    /**
     * 报名的规则，私有和公海
     */
    private Integer bespeakOrder;

    private List<String> consultMobiles;

    /**
     * Returns null when there is no stored rule; with no message or a blank value, consultMobiles
     * stays null rather than empty.
     */
    public static KefuRuleDto from(TXKefuRule txKefuRule, OrgTxtMsg txtMsg) {
        if (txKefuRule == null) {
            return null;
        }
        KefuRuleDto dto = new KefuRuleDto();
        dto.setBespeakOrder(txKefuRule.getBespeakRule());
        dto.setConsultRule(txKefuRule.getConsultRule());
        // StringUtils.split skips empty tokens, so a value "a,,b" yields the two-element list [a,
        // b].
        if (txtMsg != null && StringUtils.isNotBlank(txtMsg.getValue())) {
            dto.setConsultMobiles(Lists.newArrayList(StringUtils.split(txtMsg.getValue(), ',')));
        }
        return dto;
    }

    /**
     * A null field passes; a set field must equal one of its two known codes, so consultRule 0
     * fails unless a code is 0.
     */
    public boolean valid() {
        if (consultRule != null) {
            if (consultRule != KefuRuleValue.CONSULTRULE_IN_TURN.getCode() &&
                    consultRule != KefuRuleValue.CONSULTRULE_RANDOM.getCode()) {
                return false;
            }
        }
        if (bespeakOrder != null) {
            if (bespeakOrder != KefuRuleValue.BESPEAK_RULE_PRIVATE.getCode() &&
                    bespeakOrder != KefuRuleValue.BESPEAK_RULE_PUBLIC.getCode()) {
                return false;
            }
        }
        return true;
    }
}
