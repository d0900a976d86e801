/*
 * Carries a sale-clue rule between the TXSaleClueRule record and its callers, with Lombok @Data
 * generating accessors, equals, hashCode and toString. The from factory copies all nine settings
 * across, and valid checks the three enumerated settings against codes defined in
 * SaleClueRuleValue.
 */
package com.ixtavan.tianxiao.biz.campus.dto;

import com.ixtavan.tianxiao.biz.campus.constant.SaleClueRuleValue;
import com.ixtavan.tianxiao.dal.org.po.TXSaleClueRule;

import lombok.Data;

@Data
public class SaleClueRuleDto {

    private Integer clueAllot;
    private Integer returnClue;
    private Integer clueTransValid;
    private Integer maxClueCount;
    private Integer maxClueDelay;

    private Integer attendClassMsg;
    private Integer signupMsg;
    private Integer signinMsg;
    private Integer evaluateMsg;

    /**
     * Returns null for a null record, so callers must check the result before use; every field is
     * copied as it is, nulls included.
     */
    public static SaleClueRuleDto from(TXSaleClueRule txSaleClueRule) {
        if (txSaleClueRule == null) {
            return null;
        }
        SaleClueRuleDto dto = new SaleClueRuleDto();
        dto.setClueAllot(txSaleClueRule.getClueAllot());
        dto.setClueTransValid(txSaleClueRule.getClueTransValid());
        dto.setMaxClueCount(txSaleClueRule.getMaxClueCount());
        dto.setMaxClueDelay(txSaleClueRule.getMaxClueDelay());
        dto.setReturnClue(txSaleClueRule.getReturnClue());
        dto.setAttendClassMsg(txSaleClueRule.getAttendClassMsg());
        dto.setSigninMsg(txSaleClueRule.getSigninMsg());
        dto.setSignupMsg(txSaleClueRule.getSignupMsg());
        dto.setEvaluateMsg(txSaleClueRule.getEvaluateMsg());
        return dto;
    }

    /**
     * A null setting counts as valid, so a partial rule passes; only clueAllot, returnClue and
     * clueTransValid are checked, and maxClueCount, maxClueDelay and the four message flags are
     * accepted with any value.
     */
    public boolean valid() {
        if ((clueAllot != null) && (clueAllot != SaleClueRuleValue.CLUE_ALLOT_AUTO_GET.getCode())
                && (clueAllot != SaleClueRuleValue.CLUE_ALLOT_CAN_GET.getCode()) && (clueAllot != SaleClueRuleValue.CLUE_ALLOT_CAN_NOT_GET.getCode())) {
            return false;
        }

        if ((returnClue != null) && (returnClue != SaleClueRuleValue.RETURN_CLUE_NO.getCode()) && (returnClue != SaleClueRuleValue.RETURN_CLUE_YES.getCode())) {
            return false;
        }

        if ((clueTransValid != null) && (clueTransValid != SaleClueRuleValue.CLUE_TRANS_VALID_PRIVATE.getCode()) && (clueTransValid != SaleClueRuleValue
                .CLUE_TRANS_VALID_PUBLIC.getCode())) {
            return false;
        }

        return true;
    }
}
