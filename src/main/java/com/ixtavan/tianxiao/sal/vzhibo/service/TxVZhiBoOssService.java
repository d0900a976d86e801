/*
 * Declares one method returning a security token as a String.
 */
package com.ixtavan.tianxiao.sal.vzhibo.service;

public interface TxVZhiBoOssService {

    /**
     * 获取安全令牌
     */
    public String getSecurityToken();
}
