/*
 * Declares lookups for paid orders and paid upgrade orders, each keyed by an int index, and for
 * goods memberships fetched by a list of purchase ids.
 */
package com.ixtavan.tianxiao.sal.club;

import com.ixtavan.tianxiao.dal.shoukuan.po.GoodsMembership;
import com.ixtavan.tianxiao.dal.shoukuan.po.SuccessOrderInfo;

import java.util.List;

public interface ReceivablesService {

    List<SuccessOrderInfo> getPayedOrderInfo(int index);

    List<GoodsMembership> getByPurchaseIds(List<Long> purchaseIds);

    List<SuccessOrderInfo> getPayedUpgradeOrderInfo(int index);
    
}
