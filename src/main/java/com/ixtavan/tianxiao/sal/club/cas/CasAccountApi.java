/*
 * Declares calls to the CAS account service that return its protocol response objects, for
 * sub-accounts, for several accounts by account number, or for one account.
 */
package com.ixtavan.tianxiao.sal.club.cas;

import com.ixtavan.cas.ac.protocol.GetAccountResponse;
import com.ixtavan.cas.ac.protocol.GetAccountsResponse;
import com.ixtavan.cas.ac.protocol.GetSubAccountsResponse;

import java.util.List;

public interface CasAccountApi {

    /**
     * Each method declares a plain checked Exception, so every caller must catch or rethrow it.
     */
    GetSubAccountsResponse getSubAccounts() throws Exception;

    GetAccountsResponse getAccounts(List<String> accountNums) throws Exception;

    GetAccountResponse getAccount(String accountNum) throws Exception;
}
