package com.ixtavan.tianxiao.sal.organization.finance.service;

import com.ixtavan.tianxiao.sal.organization.finance.dto.request.TxFinanceInfoRequest;
import com.ixtavan.tianxiao.sal.organization.finance.dto.request.TxFinanceRecordRequest;
import com.ixtavan.tianxiao.sal.organization.finance.dto.response.TxFinanceInfoAppDto;
import com.ixtavan.tianxiao.sal.organization.finance.dto.response.TxFinanceInfoDto;
import com.ixtavan.tianxiao.sal.organization.finance.dto.response.TxFinanceRecordDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

/**
 * 我的资产-资产管理
 */
public interface TxFinanceInfoService {

    /**
     * 查看资金流水
     * @param orgId 机构id
     * @param request 查询条件封装类
     * @param pageDto 分页封装类
     * @return
     */
    List<TxFinanceInfoDto> list(Long orgId, TxFinanceInfoRequest request, PageDto pageDto);
    
    /**
     * 查看资金流水
     * @param orgId 机构id
     * @param request 查询条件封装类
     * @param pageDto 分页封装类
     * @return
     */
    List<TxFinanceInfoAppDto> appList(Long orgId, TxFinanceInfoRequest request, PageDto pageDto);

    /**
     * 查看资金流水导出
     * @param response
     * @param request
     * @param financeRecordDtoList
     * @param financeInfoDtoList
     */
    void export(HttpServletResponse response, TxFinanceRecordRequest request, List<TxFinanceRecordDto> financeRecordDtoList, List<TxFinanceInfoDto> financeInfoDtoList);
}
