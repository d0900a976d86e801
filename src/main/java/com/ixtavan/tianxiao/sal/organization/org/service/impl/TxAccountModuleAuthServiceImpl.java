/*
 * Turns the comma-separated module_auth string of an org's service account into the client types
 * it holds. The two yes/no helpers both rebuild that list on every call instead of caching it.
 */
package com.ixtavan.tianxiao.sal.organization.org.service.impl;

import com.ixtavan.tianxiao.dal.org.po.TXAccount;
import com.ixtavan.tianxiao.sal.organization.constant.ClientType;
import com.ixtavan.tianxiao.sal.organization.org.service.TXAccountService;
import com.ixtavan.tianxiao.sal.organization.org.service.TxAccountModuleAuthService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The add-on modules of an org: the client type codes listed (comma-separated) in the module_auth of the
 * account serving it.
 */
@Service
public class TxAccountModuleAuthServiceImpl implements TxAccountModuleAuthService {

    @Autowired
    private TXAccountService txAccountService;

    @Override
    public Collection<ClientType> getAllClientTypes(Long accountId) {
        List<ClientType> types = new ArrayList<>();
        // accountId is looked up as an org id, narrowed to int. A null id or a missing account
        // yields an empty list.
        TXAccount account = accountId == null ? null : txAccountService.getTXAccountByOrgId(accountId.intValue());
        if (account != null) {
            // defaultString turns a null module_auth into "", which splits into no codes.
            // StringUtils.split drops empty tokens, so "1,,3" gives "1" and "3".
            for (String code : StringUtils.split(StringUtils.defaultString(account.getModuleAuth()), ',')) {
                // Codes are trimmed before being checked. isNumeric rejects signs, decimals and
                // blanks, so for " 2, x,5" only 2 and 5 are looked up, and codes getByCode does
                // not know are skipped.
                ClientType type = StringUtils.isNumeric(code.trim()) ? ClientType.getByCode(Integer.valueOf(code.trim()))
                        : null;
                if (type != null) {
                    types.add(type);
                }
            }
        }
        return types;
    }

    @Override
    public boolean hasClientType(Long accountId, ClientType clientType) {
        // contains also works when module_auth lists a code twice.
        return getAllClientTypes(accountId).contains(clientType);
    }

    /** "1" when the org holds the module, else "0". */
    @Override
    public String getModuleAuthValueStr(Long accountId, ClientType clientType) {
        // The flag as a string, for callers that need "1"/"0" text instead of a boolean.
        return hasClientType(accountId, clientType) ? "1" : "0";
    }
}
