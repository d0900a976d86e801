/*
 * Translates between app-side payment filter codes and the finer PayType codes. getByCode turns a
 * numeric filter code into a constant, and any unmatched code gives UNKOWN. getPayTypeCodes
 * expands a constant into the PayType codes it covers. toAppPayTypeCode folds one PayType code
 * back into a filter code. The static lists are shared by both directions, so editing one list
 * changes both lookups.
 */
package com.ixtavan.tianxiao.sal.signup.constants;

import com.ixtavan.tianxiao.constants.signup.PayType;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

public enum AppPayType {

    /**
     * UNKOWN (-1) is what getByCode returns for a code that none of the other constants matches.
     */
    UNKOWN(-1), ALL(0), ALIPAY(1), WEIXIN(2), POS(3), YINLIAN(4);
    private Integer code;

    private static final List<Integer> PAY_TYPE_CODE_ALL = Lists.newArrayList(PayType.ALIPAY_POS.getCode(),
            PayType.PAY_POS_YINLIAN_CARD.getCode(), PayType.CASH.getCode(), PayType.WX_POS.getCode(),
            PayType.PAY_POS_KUAIQIAN_CARD.getCode(), PayType.ONLINE_PAYMENT.getCode(),
            PayType.PAY_POS_CARD.getCode());
    private static final List<Integer> PAY_TYPE_CODE_ALIPAY = Lists.newArrayList(PayType.ALIPAY_POS.getCode());
    private static final List<Integer> PAY_TYPE_CODE_WEIXIN = Lists.newArrayList(PayType.WX_POS.getCode());
    /**
     * This list also holds the Yinlian card code, so toAppPayTypeCode, which tests POS before
     * YINLIAN, gives POS (3) for a Yinlian card payment.
     */
    private static final List<Integer> PAY_TYPE_CODE_POS = Lists.newArrayList(PayType.PAY_POS_KUAIQIAN_CARD.getCode(),
            PayType.PAY_POS_YINLIAN_CARD.getCode(), PayType.PAY_POS_CARD.getCode());
    private static final List<Integer> PAY_TYPE_CODE_YINLIAN = Lists.newArrayList(PayType.PAY_POS_YINLIAN_CARD.getCode());

    private AppPayType(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }

    public static AppPayType getByCode(Integer code) {
        if (code == ALL.getCode()) {
            return ALL;
        } else if (code == ALIPAY.getCode()) {
            return ALIPAY;
        } else if (code == WEIXIN.getCode()) {
            return WEIXIN;
        } else if (code == POS.getCode()) {
            return POS;
        } else if (code == YINLIAN.getCode()) {
            return YINLIAN;
        } else {
            return UNKOWN;
        }
    }

    /**
     * ALL and UNKOWN fall through to the else branch and get every code from PayType.getAllCode().
     */
    public Collection<Integer> getPayTypeCodes() {
        if (code == ALIPAY.getCode()) {
            return PAY_TYPE_CODE_ALIPAY;
        } else if (code == WEIXIN.getCode()) {
            return PAY_TYPE_CODE_WEIXIN;
        } else if (code == POS.getCode()) {
            return PAY_TYPE_CODE_POS;
        } else if (code == YINLIAN.getCode()) {
            return PAY_TYPE_CODE_YINLIAN;
        } else {
            return PayType.getAllCode();
        }
    }

    /**
     * The lists are tested in a fixed order and the first list that holds the code wins; a code in
     * no list, such as cash or online payment, gives ALL's code 0.
     */
    public static Integer toAppPayTypeCode(Integer payType) {
        if (PAY_TYPE_CODE_ALIPAY.contains(payType)) {
            return ALIPAY.getCode();
        } else if (PAY_TYPE_CODE_WEIXIN.contains(payType)) {
            return WEIXIN.getCode();
        } else if (PAY_TYPE_CODE_POS.contains(payType)) {
            return POS.getCode();
        } else if (PAY_TYPE_CODE_YINLIAN.contains(payType)) {
            return YINLIAN.getCode();
        }
        return ALL.getCode();
    }
}
