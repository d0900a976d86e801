package com.ixtavan.tianxiao.dal.shoukuan.dao;

import com.ixtavan.tianxiao.dal.shoukuan.po.SuccessOrderInfo;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.List;

public interface SuccessOrderInfoDao extends CommonDao<SuccessOrderInfo> {
    List<SuccessOrderInfo> getPayedOrderInfoByIndex(Integer id);

    /**
     * Overload that takes the order type and sub-type as arguments alongside the id index.
     */
    List<SuccessOrderInfo> getPayedOrderInfoByIndex(Integer type, Integer subType, Integer index);
}
