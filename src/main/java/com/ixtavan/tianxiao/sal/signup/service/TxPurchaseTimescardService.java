package com.ixtavan.tianxiao.sal.signup.service;

import com.ixtavan.tianxiao.dal.signup.po.OrgSignupInfo;

/**
 * The times card bought by a signup order (yunying.tx_purchase_timescard).
 */
public interface TxPurchaseTimescardService {

    /** Saves the order's card (its txPurchaseTimescard) as waiting for payment, or updates it. */
    void saveTimesCardBySignupinfo(OrgSignupInfo signupInfo);
}
