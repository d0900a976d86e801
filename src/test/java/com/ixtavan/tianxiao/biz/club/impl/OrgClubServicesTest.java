/*
 * Each test seeds the yunying, cas and shoukuan schemas through JdbcTemplate with rows keyed by
 * the random org number, calls one of the two club services, and checks the rows, roles and queue
 * messages they leave. orgAccount, casAccount, paidOrder and vip build the org, its CAS account
 * with both club roles, a paid membership order and a VIP row. role and remainDay read values
 * back, and queueHas drains the teacher-cache queue. The level test alone creates its CAS account
 * through the CAS HTTP API instead of SQL.
 */
package com.ixtavan.tianxiao.biz.club.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aliyun.mns.client.CloudAccount;
import com.aliyun.mns.client.CloudQueue;
import com.aliyun.mns.model.Message;
import com.ixtavan.tianxiao.biz.club.OrgClubEssentialInfoService;
import com.ixtavan.tianxiao.biz.club.OrgClubOperateService;
import com.ixtavan.tianxiao.biz.club.protocol.GetUpgradeInfo;
import com.ixtavan.tianxiao.exception.ParameterException;
import com.ixtavan.tianxiao.util.httpclient.HttpClientUtils;
import com.ixtavan.tianxiao.util.properties.PropertiesReader;

import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Club (VIP) membership: paid orders become VIPs with their CAS club role and a teacher-cache notice over MNS,
 * upgrades replace them, the daily count-down pauses the role at 0, levels come from CAS, upgrade prices deduct
 * the unused days.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class OrgClubServicesTest {

    /**
     * The tests pair GOLD with club level 1 and DIAMOND with level 3.
     */
    private static final String GOLD = "yunying_jigou_club_gold";
    private static final String DIAMOND = "yunying_jigou_club_diamond";

    @Autowired
    private OrgClubOperateService operateService;
    @Autowired
    private OrgClubEssentialInfoService infoService;
    @Autowired
    private CloudAccount cloudAccount;
    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Drawn per test instance from [100,000,000, 200,000,000); it serves as the org number, the
     * CAS account name and the tail of every mobile.
     */
    private final int number = ThreadLocalRandom.current().nextInt(100_000_000, 200_000_000);

    @Test
    void aPaidMembershipOrderMakesAVipWithItsClubRoleAndATeacherCacheNotice() {
        int orgId = orgAccount("137" + number);
        int account = casAccount();
        // A VIP row pointing at the current highest order id comes first, and syncNewOrgVip is
        // then expected to take just the one order made after it.
        jdbc.update("INSERT INTO yunying.org_vip (status, order_id) VALUES (1, ?)", maxOrderId());
        long order = paidOrder(1, 1);

        assertEquals(1, operateService.syncNewOrgVip());

        Map<String, Object> vip = jdbc.queryForMap("SELECT * FROM yunying.org_vip WHERE org_number = ?", number);
        // Grade 1 gives vip_level 1, and 365 total days match the days between the order's begin
        // and end times, all of them still remaining.
        assertEquals(1, vip.get("vip_level"));
        assertEquals(365, vip.get("total_day"));
        assertEquals(365, vip.get("remain_day"));
        assertEquals(order, ((Number) vip.get("order_id")).longValue());
        assertEquals(0, vip.get("status"));
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM cas.account_role ar JOIN cas.role r ON r.id = ar.role_id"
                + " WHERE ar.account_id = ? AND r.tag = ?", Integer.class, account, GOLD));
        // queueHas compares whole bodies, so this JSON must match exactly, with the org id inside
        // an array.
        assertTrue(queueHas("{\"org_id\":[" + orgId + "]}"));
    }

    @Test
    void anUpgradeOrderReplacesTheVipAndItsRole() {
        orgAccount("136" + number);
        int account = casAccount();
        // An active level-1 VIP with 100 days left and an active GOLD role are what the upgrade
        // replaces.
        jdbc.update("INSERT INTO yunying.org_vip (org_number, vip_level, status, isdel, remain_day, total_day, purchase_id,"
                + " start_time) VALUES (?, 1, 0, 0, 100, 365, 1, NOW())", number);
        jdbc.update("INSERT INTO cas.account_role (account_id, role_id, app_id, status) VALUES (?, ?, 2, 0)",
                account, role(GOLD));
        // A scan record points at the current highest order id; at the end, one is expected at the
        // new order's id.
        jdbc.update("INSERT INTO yunying.org_vip_scan_record (type, sub_type, success_order_info_id) VALUES (3, 3, ?)",
                maxOrderId());
        long order = paidOrder(3, 3);

        // After the sync the old VIP has status 1, a level-3 VIP is active, the GOLD role's status
        // is 1, and a DIAMOND role exists.
        assertEquals(1, operateService.syncUpgradeOrgVip());

        assertEquals(3, jdbc.queryForObject("SELECT vip_level FROM yunying.org_vip WHERE org_number = ? AND status = 0",
                Integer.class, number));
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM yunying.org_vip WHERE org_number = ? AND status = 1",
                Integer.class, number));
        assertEquals(1, jdbc.queryForObject("SELECT status FROM cas.account_role WHERE account_id = ? AND role_id = ?",
                Integer.class, account, role(GOLD)));
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM cas.account_role WHERE account_id = ? AND role_id = ?",
                Integer.class, account, role(DIAMOND)));
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM yunying.org_vip_scan_record WHERE type = 3"
                + " AND sub_type = 3 AND success_order_info_id = ?", Integer.class, order));
    }

    @Test
    void theDailyCountDownPausesTheRoleAtZeroAndLeavesAChargeToMarkHandled() throws Exception {
        int account = casAccount();
        jdbc.update("INSERT INTO cas.account_role (account_id, role_id, app_id, status) VALUES (?, ?, 2, 0)",
                account, role(GOLD));
        // Both VIPs are level 1 with 30 total days: lastDay began 10 days ago with 1 day left, and
        // notStarted begins in 10 days with 5 left.
        int lastDay = vip(1, "NOW() - INTERVAL 10 DAY");
        int notStarted = vip(5, "NOW() + INTERVAL 10 DAY");

        // Only at least 1 is demanded, so other active VIP rows in the table may be counted too.
        assertTrue(operateService.dailySyncOrgVip() >= 1);

        // The started VIP drops from 1 to 0; the one not yet started keeps its 5.
        assertEquals(0, remainDay(lastDay));
        assertEquals(5, remainDay(notStarted));
        // Reaching 0 sets the account's GOLD role to status 1.
        assertEquals(1, jdbc.queryForObject("SELECT status FROM cas.account_role WHERE account_id = ?", Integer.class,
                account));
        Map<String, Object> charge = jdbc.queryForMap("SELECT * FROM yunying.org_vip_charging_history WHERE vip_id = ?",
                lastDay);
        assertEquals(0, charge.get("remain_day"));
        assertEquals(0, charge.get("status"));

        // The ids go in as a JSON array string, and handling sets the row's status to 1.
        operateService.signHistoryHandled("[" + charge.get("id") + "]");
        assertEquals(1, jdbc.queryForObject("SELECT status FROM yunying.org_vip_charging_history WHERE vip_id = ?",
                Integer.class, lastDay));
    }

    @Test
    void clubLevelsAreTheCasClubRolesOfTheOrgNumbers() {
        String unknown = number + "9";
        // The account is named by the number and given DIAMOND, sent as 102: followed by the tag.
        HttpClientUtils.doPost(PropertiesReader.getValue("cas", "cas.api.url") + "/cas/_data/account",
                Map.of("name", String.valueOf(number), "status", "0", "roles", "102:" + DIAMOND));

        // DIAMOND reads as 3 and an unknown number as 0, both alone and in the batch; the batch
        // takes a JSON array string and maps each number to its level, and text that is not JSON
        // throws ParameterException.
        assertEquals(3, infoService.getSigleOrgClubLevel(String.valueOf(number)).getLevel());
        assertEquals(0, infoService.getSigleOrgClubLevel(unknown).getLevel());
        assertEquals(Map.of(String.valueOf(number), 3, unknown, 0),
                infoService.getBatchOrgClubLevel("[\"" + number + "\",\"" + unknown + "\"]").getLevel());
        assertThrows(ParameterException.class, () -> infoService.getBatchOrgClubLevel("not json"));
    }

    @Test
    void anUpgradeDeductsTheUnusedDaysAtTheDailyRateRoundedDown() throws Exception {
        String mobile = "135" + number;
        int orgId = orgAccount(mobile);
        jdbc.update("INSERT INTO yunying.org_info (org_id, shortname, audit_status) VALUES (?, 'club campus', 1)", orgId);
        // pay_price 1000 over total_day 365 is the daily rate, and 365 minus remain_day 100 gives
        // the 265 days the worked sum below uses; order_price 1200 plays no part in that sum.
        jdbc.update("INSERT INTO yunying.org_vip (org_number, vip_level, status, isdel, remain_day, total_day, order_price,"
                + " pay_price, purchase_id, start_time) VALUES (?, 1, 0, 0, 100, 365, 1200, 1000, 1, NOW())", number);

        GetUpgradeInfo info = infoService.getUpgradeInfo(mobile, "2024-05-01");

        // 1000 / 365 = 2.73 a day; 1000 - 265 * 2.73 = 276.55
        assertEquals("276.55", info.getDeductible().getValue());
        assertEquals(1, info.getVipLevel());
        // remainDays equals the row's remain_day of 100.
        assertEquals(100, info.getRemainDays());
        // The level-3 price must equal the org_vip_level property under key 3.
        assertEquals(PropertiesReader.getValue("org_vip_level", "3"), info.getLevelPrice().get("3"));

        // With audit_status 0 the upgrade info reports vip level -1.
        jdbc.update("UPDATE yunying.org_info SET audit_status = 0 WHERE org_id = ?", orgId);
        assertEquals(-1, infoService.getUpgradeInfo(mobile, "2024-05-01").getVipLevel());
    }

    private int orgAccount(String mobile) {
        jdbc.update("INSERT INTO yunying.org_account (number, mobile) VALUES (?, ?)", number, mobile);
        // The id is read back by number, so no other account may share that number.
        return jdbc.queryForObject("SELECT id FROM yunying.org_account WHERE number = ?", Integer.class, number);
    }

    /** The org's CAS account (named by its number) and the club roles, kept once per tag. */
    private int casAccount() {
        jdbc.update("INSERT INTO cas.account (name, status) VALUES (?, 0)", String.valueOf(number));
        for (String tag : new String[] {GOLD, DIAMOND}) {
            // INSERT ... SELECT ... WHERE NOT EXISTS adds the tag only when no role has it yet.
            jdbc.update("INSERT INTO cas.role (tag) SELECT ? FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM cas.role WHERE tag = ?)",
                    tag, tag);
        }
        return jdbc.queryForObject("SELECT id FROM cas.account WHERE name = ?", Integer.class, String.valueOf(number));
    }

    private int role(String tag) {
        return jdbc.queryForObject("SELECT id FROM cas.role WHERE tag = ?", Integer.class, tag);
    }

    private long maxOrderId() {
        // COALESCE gives 0 on an empty order table instead of null, which would fail on unboxing
        // into long.
        return jdbc.queryForObject("SELECT COALESCE(MAX(id), 0) FROM shoukuan.success_order_info", Long.class);
    }

    /** A paid order of a year's membership of this grade for the org; its id. */
    private long paidOrder(int subType, int grade) {
        // For example, number 123456789 and subType 3 give purchase id 1234567893; the 10L makes
        // the sum a long.
        long purchase = number * 10L + subType;
        jdbc.update("INSERT INTO shoukuan.success_order_info (purchase_id, type, sub_type, status) VALUES (?, 3, ?, 2)",
                purchase, subType);
        jdbc.update("INSERT INTO shoukuan.goods_membership (purchase_id, org_number, grade, price, pay_money, begin_time,"
                + " end_time) VALUES (?, ?, ?, 1200, 1000, '2024-01-01', '2024-12-31')", purchase, number, grade);
        return jdbc.queryForObject("SELECT MAX(id) FROM shoukuan.success_order_info WHERE purchase_id = ?", Long.class,
                purchase);
    }

    private int vip(int remainDay, String startTime) {
        jdbc.update("INSERT INTO yunying.org_vip (org_number, vip_level, status, isdel, remain_day, total_day, purchase_id,"
                + " start_time) VALUES (?, 1, 0, 0, ?, 30, 1, " + startTime + ")", number, remainDay);
        return jdbc.queryForObject("SELECT MAX(id) FROM yunying.org_vip WHERE org_number = ?", Integer.class, number);
    }

    private int remainDay(int vipId) {
        return jdbc.queryForObject("SELECT remain_day FROM yunying.org_vip WHERE id = ?", Integer.class, vipId);
    }

    /** Whether the teacher-cache queue holds this body (messages read are deleted). */
    private boolean queueHas(String body) {
        CloudQueue queue = cloudAccount.getMNSClient()
                .getQueueRef(PropertiesReader.getValue("mqs", "mns.queue.clear_org_teacher_cache"));
        boolean found = false;
        // equals demands the whole body, and the |= keeps the loop going after a hit.
        for (Message m = queue.popMessage(1); m != null; m = queue.popMessage(1)) {
            found |= body.equals(m.getMessageBodyAsString());
            queue.deleteMessage(m.getReceiptHandle());
        }
        return found;
    }
}
