package com.ixtavan.tianxiao.dal.finance.dao;

import com.ixtavan.tianxiao.dal.finance.po.TxxFinanceInfo;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.List;

public interface TxFinanceInfoDao extends CommonDao<TxxFinanceInfo> {

    /**
     * The org's finance entries matching the filter (its orgId, opTypes, opTos, payTypes, op money between
     * startBalance and endBalance, createTime between startTime and endTime; empty or null parts are no
     * filter) and containing searchKey in the purchase id or the info; newest first, paged.
     */
    List<TxxFinanceInfo> list(TxxFinanceInfo filter, String searchKey, PageDto page);
}
