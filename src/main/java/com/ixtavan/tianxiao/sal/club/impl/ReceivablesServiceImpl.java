/*
 * Implements the receivables service as a Spring bean that passes each call to one of two injected
 * DAOs and returns the DAO result directly. Both paid-order lookups go to the order-info DAO, and
 * the membership lookup goes to the goods-membership DAO.
 */
package com.ixtavan.tianxiao.sal.club.impl;

import com.ixtavan.tianxiao.dal.shoukuan.dao.GoodsMembershipDao;
import com.ixtavan.tianxiao.dal.shoukuan.dao.SuccessOrderInfoDao;
import com.ixtavan.tianxiao.dal.shoukuan.po.GoodsMembership;
import com.ixtavan.tianxiao.dal.shoukuan.po.SuccessOrderInfo;
import com.ixtavan.tianxiao.sal.club.ReceivablesService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ReceivablesServiceImpl implements ReceivablesService {

    @Autowired
    private SuccessOrderInfoDao successOrderInfoDao;
    
    @Autowired
    private GoodsMembershipDao goodsMembershipDao;
    
    @Override
    public List<SuccessOrderInfo> getPayedOrderInfo(int index) {
        return successOrderInfoDao.getPayedOrderInfoByIndex(index);
    }

    @Override
    public List<GoodsMembership> getByPurchaseIds(List<Long> purchaseIds) {
        return goodsMembershipDao.getByPurchaseIds(purchaseIds);
    }

    @Override
    public List<SuccessOrderInfo> getPayedUpgradeOrderInfo(int index) {
        // Unlike getPayedOrderInfo, this calls the three-argument form of the same DAO method,
        // with the first two arguments both fixed at 3 and the caller's index last.
        return successOrderInfoDao.getPayedOrderInfoByIndex(3, 3, index);
    }

}
