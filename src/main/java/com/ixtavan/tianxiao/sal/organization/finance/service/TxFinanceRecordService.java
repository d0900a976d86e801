package com.ixtavan.tianxiao.sal.organization.finance.service;

import com.ixtavan.tianxiao.sal.organization.finance.dto.request.TxFinanceRecordRequest;
import com.ixtavan.tianxiao.sal.organization.finance.dto.response.TxFinanceRecordDto;

import java.util.List;

/**
 * 我的资产-业务记录
 */
public interface TxFinanceRecordService {

    /**
     * 查看--按天展示
     * @param orgId 机构id
     * @param request
     * @return
     */
    List<TxFinanceRecordDto> financeByDay(Long orgId, TxFinanceRecordRequest request);

    /**
     * 查看--按月展示
     * @param orgId 机构id
     * @param request
     * @return
     */
    List<TxFinanceRecordDto> financeByMonth(Long orgId, TxFinanceRecordRequest request);
}
