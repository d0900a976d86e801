/*
 * Contract for saving an organization's account operation records and building detail text from an
 * operation status and before/after accounts.
 */
package com.ixtavan.tianxiao.sal.organization.tx.service;

import com.ixtavan.tianxiao.dal.org.po.TXAccount;

public interface TxAccountOperateRecordService {

    public void saveTxAccountOperate(Integer orgId, Integer operatorId, String detail);
    
    public String getTXOpDetail(Integer operateStatus, TXAccount src, TXAccount current);
    
}
