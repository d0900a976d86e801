/*
 * Declares the contract for reading an organization's finance account: an asset overview, paged
 * lists of frozen funds split by signup, settlement and withdrawal, the account row and its
 * per-day record, and income figures. Most lookups take an organization id. The daily records can
 * also be fetched in batches from a sync id, capped by a maximum size.
 */
package com.ixtavan.tianxiao.sal.organization.finance.service;

import com.ixtavan.tianxiao.dal.org.po.OrgFinanceAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgFinanceAccountRecord;
import com.ixtavan.tianxiao.sal.organization.finance.dto.OrgFinanceAccountDto;
import com.ixtavan.tianxiao.sal.organization.finance.dto.response.FinanceAccountDto;
import com.ixtavan.tianxiao.sal.organization.finance.dto.response.FinanceAccountIncomeDto;
import com.ixtavan.tianxiao.sal.organization.finance.dto.response.TxFreezeAccountListDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Only declarations are given, so the checked exceptions depend on the signatures: getInfo alone
 * may throw Exception.
 */
public interface OrgFinanceAccountService {

    /**用户资产概览*/
    FinanceAccountDto getInfo(Long orgId) throws Exception;
    
    /**报名资金冻结明细*/
    List<TxFreezeAccountListDto> signupList(Long orgId, PageDto page);
    
    /**结算资金冻结明细*/
    List<TxFreezeAccountListDto> settleList(Long orgId, PageDto page);
    
    /**提现资金冻结明细*/
    List<TxFreezeAccountListDto> withdrawList(Long orgId, Integer status, PageDto page);
    
    /**
     * @param orgId
     * @return 机构账户表
     */
    public OrgFinanceAccount getAccountInfo(Long orgId);

    /**
     * Batch form of getAccountInfo for many organization ids at once, returning DTOs in a map
     * keyed by an Integer value.
     */
    public Map<Integer,OrgFinanceAccountDto> getAccountInfos(List<Long> orgIdList);
    /**
     * 
     *
     * @param orgId
     * @param date
     * @return 机构账户每日冻结表
     */
    public OrgFinanceAccountRecord getAccountRecordInfo(Long orgId,Date date);
    
    /**
     * @param syncId
     * @param maxSize
     * @return 机构每日账号记录
     */
    public List<OrgFinanceAccountRecord> getAccountRecordInfos(Long syncId,Integer maxSize);
    
    /**
     * @param orgId
     * @return 收益信息（分销金额，邀约金额，金额购买服务费，转移到教务的金额）
     */
    public FinanceAccountIncomeDto getIncome(Long orgId);
    
    
}
