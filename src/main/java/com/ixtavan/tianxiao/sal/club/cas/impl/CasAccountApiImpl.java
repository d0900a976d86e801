package com.ixtavan.tianxiao.sal.club.cas.impl;

import com.ixtavan.cas.ac.protocol.GetAccountResponse;
import com.ixtavan.cas.ac.protocol.GetAccountsResponse;
import com.ixtavan.cas.ac.protocol.GetSubAccountsResponse;
import com.ixtavan.tianxiao.sal.club.cas.AccountApi;
import com.ixtavan.tianxiao.sal.club.cas.CasAccountApi;
import com.ixtavan.tianxiao.sal.club.cas.constant.BizConf;
import com.ixtavan.tianxiao.sal.club.cas.procotol.GetAccountRequest;
import com.ixtavan.tianxiao.sal.club.cas.procotol.GetAccountsRequest;
import com.ixtavan.tianxiao.sal.club.cas.procotol.GetSubAccountsRequest;
import com.ixtavan.tianxiao.sal.club.constant.SalConstant;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Org accounts and their club roles, asked of the CAS account service over JSON-RPC ({@link AccountApi}).
 */
@Service
public class CasAccountApiImpl implements CasAccountApi {

    @Autowired
    private AccountApi accountApi;

    /**
     * Every account below the branch-company accounts (CAS role ORG_ROLE), down to MAX_SEARCH_LEVEL, that holds a
     * club role (tag prefix CLUB_ROLE_TAG), with those roles.
     */
    @Override
    public GetSubAccountsResponse getSubAccounts() throws Exception {
        GetSubAccountsRequest request = new GetSubAccountsRequest();
        request.setRoleId(SalConstant.ORG_ROLE);
        request.setSubRoleTag(SalConstant.CLUB_ROLE_TAG);
        request.setSearchLevel(BizConf.MAX_SEARCH_LEVEL);
        GetSubAccountsResponse response = new GetSubAccountsResponse();
        response.setAccounts(accountApi.getSubAccounts(request).getAccounts());
        return response;
    }

    /**
     * The accounts named by these org numbers, with their roles.
     */
    @Override
    public GetAccountsResponse getAccounts(List<String> accountNums) throws Exception {
        GetAccountsRequest request = new GetAccountsRequest();
        request.setAccountNames(accountNums);
        GetAccountsResponse response = new GetAccountsResponse();
        response.setAccounts(accountApi.getAccounts(request).getAccounts());
        return response;
    }

    /**
     * The account named by this org number with its roles (null account: CAS holds none).
     */
    @Override
    public GetAccountResponse getAccount(String accountNum) throws Exception {
        GetAccountRequest request = new GetAccountRequest();
        request.setAccountName(accountNum);
        GetAccountResponse response = new GetAccountResponse();
        response.setAccount(accountApi.getAccount(request).getAccount());
        return response;
    }
}
