package com.ixtavan.tianxiao.dal.shoukuan.dao.impl;

import com.ixtavan.tianxiao.dal.constant.DalConstant;
import com.ixtavan.tianxiao.dal.constant.OrderInfoStatus;
import com.ixtavan.tianxiao.dal.shoukuan.dao.SuccessOrderInfoDao;
import com.ixtavan.tianxiao.dal.shoukuan.po.SuccessOrderInfo;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class SuccessOrderInfoDaoImpl extends JdbcTemplateDaoSupport<SuccessOrderInfo> implements SuccessOrderInfoDao {

    public SuccessOrderInfoDaoImpl() {
        super(SuccessOrderInfo.class);
    }

    /**
     * Settled org membership orders (type 3, sub-type 1) with an id above the cursor, by id.
     */
    @Override
    public List<SuccessOrderInfo> getPayedOrderInfoByIndex(Integer id) {
        return getPayedOrderInfoByIndex(DalConstant.ORDER_INFO_JIGOU_TYPE,
                DalConstant.ORDER_INFO_JIGOU_HUIYUAN_SUB_TYPE, id);
    }

    /**
     * Settled orders of one type and sub-type with an id above the cursor, by id. The only caller passes
     * (type, subType, index), e.g. (3, 3, index) for membership upgrades.
     */
    @Override
    public List<SuccessOrderInfo> getPayedOrderInfoByIndex(Integer type, Integer subType, Integer index) {
        SingleSqlBuilder<SuccessOrderInfo> builder = createSqlBuilder();
        builder.gt("id", index);
        builder.eq("status", OrderInfoStatus.DEALED.getCode());
        builder.eq("type", type);
        builder.eq("subType", subType);
        builder.asc("id");
        return queryList(builder);
    }
}
