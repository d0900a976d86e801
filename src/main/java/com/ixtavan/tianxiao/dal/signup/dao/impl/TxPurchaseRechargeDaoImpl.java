/*
 * Sets a new status on the recharge rows linked to one signup purchase, using a named-parameter
 * SQL update on the template provided by JdbcTemplateDaoSupport.
 */
package com.ixtavan.tianxiao.dal.signup.dao.impl;

import com.ixtavan.tianxiao.dal.signup.dao.TxPurchaseRechargeDao;
import com.ixtavan.tianxiao.dal.signup.po.TxPurchaseRecharge;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.google.common.base.Preconditions;

import java.util.Map;

import org.apache.commons.collections4.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

@Repository
public class TxPurchaseRechargeDaoImpl extends JdbcTemplateDaoSupport<TxPurchaseRecharge> implements TxPurchaseRechargeDao {
    private static final Logger log = LoggerFactory.getLogger(TxPurchaseRechargeDaoImpl.class);
    @Override
    public int updateStatusByPurchaseId(Long signupPurchaseId, Integer status) {
        // A null, zero or negative id throws IllegalArgumentException before any SQL runs, so no
        // update without a purchase filter can reach the table.
        Preconditions.checkArgument(signupPurchaseId!=null && signupPurchaseId>0, "signupPurchaseId is null!");
        // The status != :status condition skips rows already in the target status, so the count
        // covers only rows that changed. Calling twice with status 3 returns the changed count,
        // then 0. A null status matches no row, because comparison with NULL is never true in SQL.
        StringBuilder sb = new StringBuilder("update yunying.tx_purchase_recharge set status = :status,update_time=now() "
                        + "where signup_purchase_id = :signupPurchaseId and status !=:status");
        Map<String,Object> params = new HashedMap<>();
        params.put("signupPurchaseId", signupPurchaseId);
        params.put("status", status);
        int result = getNamedJdbcTemplate().update(sb.toString(), params);
        log.debug("updateStatusByPurchaseId sql={},params={}，result={}", sb.toString(), params, result);
        return result;
    }

	
}
