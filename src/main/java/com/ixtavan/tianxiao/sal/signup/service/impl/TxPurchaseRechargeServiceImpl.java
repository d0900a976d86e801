/*
 * Creates the pending recharge row for a signup order, guarded by a lookup on the order's purchase
 * id, so a repeated call for an order that already has a row does nothing. A new row starts
 * IN_PROGRESS, with its create and update times equal.
 */
package com.ixtavan.tianxiao.sal.signup.service.impl;

import com.ixtavan.tianxiao.constants.signup.PayResult;
import com.ixtavan.tianxiao.dal.signup.dao.TxPurchaseRechargeDao;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupInfo;
import com.ixtavan.tianxiao.dal.signup.po.TxPurchaseRecharge;
import com.ixtavan.tianxiao.sal.signup.service.TxPurchaseRechargeService;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The recharge row of a recharge order; its status follows the order's payment (PayResult codes), and the
 * money reaches the student's balance when the order is paid.
 */
@Service
public class TxPurchaseRechargeServiceImpl implements TxPurchaseRechargeService {

    @Autowired
    private TxPurchaseRechargeDao txPurchaseRechargeDao;

    @Override
    public void saveRechargeBySignupinfo(OrgSignupInfo signupInfo) {
        Map<String, Object> condition = Maps.newHashMap();
        condition.put("signupPurchaseId", signupInfo.getSignupPurchaseId());
        // Any existing row for the purchase, whatever its status, ends the call unchanged. This is
        // what keeps a second call for the same order from adding a second row.
        if (!txPurchaseRechargeDao.queryByCondition(condition, null, "id").isEmpty()) {
            return;
        }
        // One timestamp feeds both create and update time, so they match on the new row.
        Date now = new Date();
        TxPurchaseRecharge recharge = new TxPurchaseRecharge();
        recharge.setOrgId(signupInfo.getOrgId());
        recharge.setSignupPurchaseId(signupInfo.getSignupPurchaseId());
        recharge.setStatus(PayResult.IN_PROGRESS.getCode());
        recharge.setCreateTime(now);
        recharge.setUpdateTime(now);
        txPurchaseRechargeDao.save(recharge);
    }
}
