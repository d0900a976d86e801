package com.ixtavan.tianxiao.sal.signup.service;

import com.ixtavan.tianxiao.dal.signup.po.OrgSignupInfo;

/**
 * The balance recharge of a signup order (yunying.tx_purchase_recharge).
 */
public interface TxPurchaseRechargeService {

    /** Saves the order's recharge as waiting for payment (once per order). */
    void saveRechargeBySignupinfo(OrgSignupInfo signupInfo);
}
