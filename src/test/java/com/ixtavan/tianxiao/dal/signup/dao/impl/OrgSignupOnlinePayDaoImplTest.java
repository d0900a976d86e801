/*
 * Tests OrgSignupOnlinePayDao on the records of payment SMS sends for one purchase. It saves three
 * sends at different ages and mobiles, then checks the count per mobile since a date, the newest
 * send and the lookup by SMS key.
 */
package com.ixtavan.tianxiao.dal.signup.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupOnlinePayDao;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupOnlinePay;

import java.util.Date;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class OrgSignupOnlinePayDaoImplTest {

    @Autowired
    private OrgSignupOnlinePayDao dao;

    /**
     * JUnit builds a new instance for each test, so every test gets its own random purchase id.
     */
    private final long purchaseId = ThreadLocalRandom.current().nextLong(1_000_000_000L, 2_000_000_000L);

    /**
     * The age `ago` is given in milliseconds. It sets createTime and also makes the SMS key
     * distinct for each send.
     */
    private OrgSignupOnlinePay send(String mobile, long ago) {
        OrgSignupOnlinePay pay = new OrgSignupOnlinePay();
        pay.setOrgId(1L);
        pay.setPurchaseId(purchaseId);
        pay.setToMobile(mobile);
        pay.setSmsKey("key-" + purchaseId + "-" + ago);
        pay.setCreateTime(new Date(System.currentTimeMillis() - ago));
        dao.save(pay);
        return pay;
    }

    @Test
    void sendsCountedPerMobileSinceADateAndLastSendFound() {
        // The first send to this mobile is three days old. The second, saved just below, is one
        // minute old.
        send("13800000000", 3 * 24 * 3600_000L);
        OrgSignupOnlinePay last = send("13800000000", 60_000L);
        // This send to another mobile is saved after `last` but has an older createTime.
        send("13900000000", 120_000L);
        Date today = new Date(System.currentTimeMillis() - 3600_000L);
        // Only the one-minute-old send to 13800000000 falls after the cutoff one hour ago. The
        // three-day-old send and the other mobile's send are not counted.
        assertEquals(1, dao.countByMobileAndPurchaseId(purchaseId, "13800000000", today));
        // The expected record is `last`. It is not the most recently saved row, but it has the
        // newest createTime.
        assertEquals(last.getId(), dao.getLastRecordByPurchaseId(purchaseId, "id", "createTime").getId());
        assertEquals(last.getId(), dao.getBySmsKey(last.getSmsKey()).getId());
    }
}
