/*
 * Declares checks that return per-day signup records with errors, and handlers that record an
 * error message against a signup id or an org id.
 */
package com.ixtavan.tianxiao.biz.erp.service;

import com.ixtavan.tianxiao.dal.statistic.po.TxSignupRecordDay;

import java.util.List;

public interface FinanceDataService {
    Integer INIT_SIGNUP_RECORED = 1;
    Integer INIT_FINANCE_RECORED = 1;

    List<TxSignupRecordDay> checkErrorSignupData();

    void dealErrorSignuoData(Long signupId, String errorMessage);

    List<TxSignupRecordDay> checkErrorFianaceInfo();

    void dealErrorFinanceInfo(Long orgId, String errorMessage);

}
