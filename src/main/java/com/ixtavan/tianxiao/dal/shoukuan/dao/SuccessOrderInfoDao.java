package com.ixtavan.tianxiao.dal.shoukuan.dao;

import com.ixtavan.tianxiao.dal.shoukuan.po.SuccessOrderInfo;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.List;

public interface SuccessOrderInfoDao extends CommonDao<SuccessOrderInfo> {
    List<SuccessOrderInfo> getPayedOrderInfoByIndex(Integer id);

    /**
     * Overload that takes the status and order type as arguments alongside the id.
     */
    List<SuccessOrderInfo> getPayedOrderInfoByIndex(Integer id, Integer status, Integer orderType);
}
