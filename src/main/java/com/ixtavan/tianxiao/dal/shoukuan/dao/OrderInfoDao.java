/*
 * Extends the common OrderInfo DAO with one paging query that walks orders forward from a given
 * id.
 */
package com.ixtavan.tianxiao.dal.shoukuan.dao;

import com.ixtavan.tianxiao.dal.shoukuan.po.OrderInfo;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.List;

public interface OrderInfoDao extends CommonDao<OrderInfo> {

    /**
     * 根据id 游标查询已经处理的OrderInfo
     */
    List<OrderInfo> getPayedOrderInfoByIndex(Integer id);
}
