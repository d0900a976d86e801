package com.ixtavan.tianxiao.sal.organization.org.service;

import com.ixtavan.tianxiao.sal.organization.constant.ClientType;

import java.util.Collection;

/**
 * Checks are per account and per ClientType, and getModuleAuthValueStr returns the module state as
 * one String.
 */
public interface TxAccountModuleAuthService {

    /**
     * 获取该帐号所拥有的所有客户端类型
     * @param accountId
     * @return
     */
    Collection<ClientType> getAllClientTypes(Long accountId);

    /**
     * 判断该帐号是否有该客户端权限
     * @param accountId
     * @param clientType
     * @return
     */
    boolean hasClientType(Long accountId, ClientType clientType);

    /**
     * 获取帐户所拥有模块的权限状态
     *
     * @param accountId
     * @param clientType
     * @return
     */
    String getModuleAuthValueStr(Long accountId, ClientType clientType);
}
