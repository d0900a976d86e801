/*
 * Declares the remote account service contract for jsonrpc4j, which lets callers check whether an
 * account name exists, fetch one account, list accounts, and list the sub-accounts under an
 * account. Each lookup takes its own request object and returns a matching response type.
 */
package com.ixtavan.tianxiao.sal.club.cas;

import com.ixtavan.tianxiao.sal.club.cas.procotol.GetAccountRequest;
import com.ixtavan.tianxiao.sal.club.cas.procotol.GetAccountResponse;
import com.ixtavan.tianxiao.sal.club.cas.procotol.GetAccountsRequest;
import com.ixtavan.tianxiao.sal.club.cas.procotol.GetAccountsResponse;
import com.ixtavan.tianxiao.sal.club.cas.procotol.GetSubAccountsRequest;
import com.ixtavan.tianxiao.sal.club.cas.procotol.GetSubAccountsResponse;
import com.googlecode.jsonrpc4j.JsonRpcParam;
import com.googlecode.jsonrpc4j.JsonRpcService;

/**
 * The path places every method of this interface under one JSON-RPC endpoint.
 */
@JsonRpcService("/cas/api/AccountApi")
public interface AccountApi {
	/**
     * 判断账号是否存在
     * @param accountName 账号名称
     * @return 账号是否存在
     */
    boolean isAccountExist(@JsonRpcParam(value = "accountName") String accountName);
    
    /**
     * 获取账号
     */
    GetAccountResponse getAccount(@JsonRpcParam(value = "request") GetAccountRequest request);
    
    /**
     * 获取账号列表
     */
    GetAccountsResponse getAccounts(GetAccountsRequest request);
    
    /**
     * 获取账号下的子账号列表
     */
    GetSubAccountsResponse getSubAccounts(GetSubAccountsRequest request);
    
}
