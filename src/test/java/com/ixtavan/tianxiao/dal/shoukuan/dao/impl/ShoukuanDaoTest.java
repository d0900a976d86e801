/*
 * Checks the payment DAOs: scanning paid orders forward from an id cursor, filtered by type,
 * sub-type and status, and fetching membership goods by purchase ids. The scan tests take the
 * cursor from ids just generated, so only rows saved after it, which are the test's own, can
 * match.
 */
package com.ixtavan.tianxiao.dal.shoukuan.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixtavan.tianxiao.dal.constant.OrderInfoStatus;
import com.ixtavan.tianxiao.dal.shoukuan.dao.GoodsMembershipDao;
import com.ixtavan.tianxiao.dal.shoukuan.dao.OrderInfoDao;
import com.ixtavan.tianxiao.dal.shoukuan.dao.SuccessOrderInfoDao;
import com.ixtavan.tianxiao.dal.shoukuan.po.GoodsMembership;
import com.ixtavan.tianxiao.dal.shoukuan.po.OrderInfo;
import com.ixtavan.tianxiao.dal.shoukuan.po.SuccessOrderInfo;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ShoukuanDaoTest {

    /**
     * Rows saved with DEALED + 1 only need a status other than DEALED.
     */
    private static final int DEALED = OrderInfoStatus.DEALED.getCode();

    @Autowired
    private OrderInfoDao orderInfoDao;
    @Autowired
    private SuccessOrderInfoDao successOrderInfoDao;
    @Autowired
    private GoodsMembershipDao goodsMembershipDao;

    @Test
    void paidOrdersAreScannedByIdCursorTypeAndStatus() {
        // All rows have type 3; sub-type 3 marks the upgrade, and the third row has another
        // status.
        SuccessOrderInfo first = success(3, 1, DEALED);
        SuccessOrderInfo upgrade = success(3, 3, DEALED);
        success(3, 1, DEALED + 1);
        SuccessOrderInfo second = success(3, 1, DEALED);
        // One below the first id, so the scan starts at the first row.
        int cursor = first.getId() - 1;

        // The default scan returns sub-type 1 rows with DEALED status in ascending id order, so
        // the upgrade and the row with the other status stay out.
        assertEquals(Arrays.asList(first.getId(), second.getId()), ids(successOrderInfoDao.getPayedOrderInfoByIndex(cursor)));
        // A cursor equal to first's id skips first, so the cursor is exclusive.
        assertEquals(Arrays.asList(second.getId()), ids(successOrderInfoDao.getPayedOrderInfoByIndex(first.getId())));
        // The three-argument form also takes type and sub-type, here picking only the upgrade.
        assertEquals(Arrays.asList(upgrade.getId()), ids(successOrderInfoDao.getPayedOrderInfoByIndex(3, 3, cursor)));

        OrderInfo order = order(3, 1, DEALED);
        order(3, 3, DEALED);
        order(3, 1, DEALED + 1);
        // Order rows follow the same rule: only the sub-type 1 row with DEALED status matches.
        List<OrderInfo> orders = orderInfoDao.getPayedOrderInfoByIndex(order.getId() - 1);
        assertEquals(Arrays.asList(order.getId()), orders.stream().map(OrderInfo::getId).collect(Collectors.toList()));
    }

    @Test
    void membershipGoodsAreFoundByPurchaseIds() {
        long purchase = ThreadLocalRandom.current().nextLong(1_000_000_000L, 2_000_000_000L);
        goods(purchase);
        goods(purchase + 1);
        goods(purchase + 2);

        // purchase appears twice in the request, yet only one row comes back for it; the result is
        // sorted before comparing, so the order the DAO returns is not relied on.
        List<GoodsMembership> found = goodsMembershipDao.getByPurchaseIds(Arrays.asList(purchase, purchase + 2, purchase));
        assertEquals(Arrays.asList(purchase, purchase + 2),
                found.stream().map(GoodsMembership::getPurchaseId).sorted().collect(Collectors.toList()));
    }

    private SuccessOrderInfo success(int type, int subType, int status) {
        SuccessOrderInfo o = new SuccessOrderInfo();
        // Every row shares purchase id 1, so the scans tell rows apart only by id cursor, type,
        // sub-type and status.
        o.setPurchaseId(1L);
        o.setType(type);
        o.setSubType(subType);
        o.setStatus(status);
        successOrderInfoDao.save(o);
        return o;
    }

    private OrderInfo order(int type, int subType, int status) {
        OrderInfo o = new OrderInfo();
        o.setType(type);
        o.setSubType(subType);
        o.setStatus(status);
        orderInfoDao.save(o);
        return o;
    }

    private void goods(long purchaseId) {
        GoodsMembership g = new GoodsMembership();
        g.setPurchaseId(purchaseId);
        g.setOrgNumber(1);
        g.setGrade(1);
        goodsMembershipDao.save(g);
    }

    private static List<Integer> ids(List<SuccessOrderInfo> list) {
        return list.stream().map(SuccessOrderInfo::getId).collect(Collectors.toList());
    }
}
