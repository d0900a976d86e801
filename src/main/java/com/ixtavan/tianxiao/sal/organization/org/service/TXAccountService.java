/*
 * Declares lookups of TXAccount records by org id, id, org number or mobile, plus an access check
 * and a save.
 */
package com.ixtavan.tianxiao.sal.organization.org.service;

import com.ixtavan.tianxiao.dal.org.po.TXAccount;

import java.util.List;

public interface TXAccountService {
    public boolean orgAccessValid(Integer orgId);

    /**
     * orderBy is varargs, so callers may pass no sort columns at all.
     */
    public TXAccount getByOrgId(Integer orgId, String... orderBy);

    /**
     * 在访问一个机构的时候, 必须检查机构审批状态、服务状态，如果不符合，直接返回机构不可用错误<br/>
     * <B>因为有一些特殊接口，在机构不可用时仍然可以操作，所以引入这个接口</B>
     *
     * @param orgId
     * @param orderBy
     * @return
     */
    @Deprecated
    public TXAccount getByOrgIdIgnoreStatus(Integer orgId, String... orderBy);

    public TXAccount getByIdAndOrgId(Integer id, Integer orgId);

    public TXAccount getByOrgNumber(Integer orgNumber);

    public TXAccount getTXAccountByOrgId(Integer orgId, String... orderBy);

    public Integer getTxAccountSmsGate(Integer orgId);

    void saveTXAccount(TXAccount tx);

    TXAccount getByMobile(String mobile);

    /**
     * Takes a Long, while getByOrgId takes an Integer.
     */
    TXAccount getById(Long orgId);

    /**
     * Returns org ids as Long values.
     */
    List<Long> getAllTxAccountOrgId();
}
