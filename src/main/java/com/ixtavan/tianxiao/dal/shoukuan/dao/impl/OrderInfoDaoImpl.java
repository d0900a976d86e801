/*
 * Implements the forward paging query over OrderInfo with the single-table SQL builder. It
 * combines an id cursor with fixed status, type and subType filters, and Spring manages it as a
 * repository bean.
 */
package com.ixtavan.tianxiao.dal.shoukuan.dao.impl;

import com.ixtavan.tianxiao.dal.constant.OrderInfoStatus;
import com.ixtavan.tianxiao.dal.shoukuan.dao.OrderInfoDao;
import com.ixtavan.tianxiao.dal.shoukuan.po.OrderInfo;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class OrderInfoDaoImpl extends JdbcTemplateDaoSupport<OrderInfo> implements OrderInfoDao {

    public OrderInfoDaoImpl() {
        super(OrderInfo.class);
    }

    @Override
    public List<OrderInfo> getPayedOrderInfoByIndex(Integer id) {
        SingleSqlBuilder<OrderInfo> builder = createSqlBuilder();
        // Strict greater-than skips the cursor row itself, so passing 100 starts at id 101.
        builder.gt("id", id);
        builder.eq("status", OrderInfoStatus.DEALED.getCode());
        builder.eq("type", 3);
        builder.eq("subType", 1);
        // Ascending id order makes the last returned row's id the cursor for the next call.
        builder.asc("id");
        return queryList(builder, OrderInfo.class);
    }
}
