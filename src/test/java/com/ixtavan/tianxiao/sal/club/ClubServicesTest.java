/*
 * Integration tests that start the Spring Boot context and check the club services against the
 * real databases. Each test saves rows through a service or raw JdbcTemplate SQL, then reads them
 * back through the services and compares ids, statuses and counts. The rows are tagged with a
 * random org number. JUnit 5 creates a new instance for each test method, so each test draws its
 * own number. Queries that filter by that number then see only that test's rows.
 */
package com.ixtavan.tianxiao.sal.club;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixtavan.tianxiao.dal.cas.po.AccountRole;
import com.ixtavan.tianxiao.dal.club.po.OrgVip;
import com.ixtavan.tianxiao.dal.club.po.OrgVipChargingHistory;
import com.ixtavan.tianxiao.dal.club.po.OrgVipScanRecord;
import com.ixtavan.tianxiao.dal.constant.VipStatus;
import com.ixtavan.tianxiao.dal.shoukuan.po.SuccessOrderInfo;
import com.ixtavan.tianxiao.sal.club.cas.CasService;
import com.ixtavan.tianxiao.sal.club.constant.OrgVipChargingHistoryStatus;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ClubServicesTest {

    @Autowired
    private OrgVipChargingHistoryService chargingHistoryService;
    @Autowired
    private OrgVipScanRecordService scanRecordService;
    @Autowired
    private ReceivablesService receivablesService;
    @Autowired
    private OrgVipService orgVipService;
    @Autowired
    private CasService casService;
    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Drawn from [100,000,000, 200,000,000). It is reused as the org number, the role id, the
     * account name and the base of purchase ids, so one value keeps a test's rows apart in several
     * tables.
     */
    private final int org = ThreadLocalRandom.current().nextInt(100_000_000, 200_000_000);

    @Test
    void aVipChargeIsKeptAndMarkedHandled() {
        // The later calls use h.getId(), so the test relies on the save writing the generated id
        // back into h.
        OrgVipChargingHistory h = new OrgVipChargingHistory();
        h.setOrgNumber(org);
        h.setVipId(7);
        h.setRemainDay(29);
        h.setStatus(OrgVipChargingHistoryStatus.WAITING.getCode());
        chargingHistoryService.saveOrgVipChargingHistory(h);

        // Flips the record from WAITING to HANDLED. The read-back then shows that only the status
        // changed, while the org number and the 29 remaining days are kept.
        chargingHistoryService.batchUpdateStatus(Collections.singletonList(h.getId()),
                OrgVipChargingHistoryStatus.HANDLED.getCode());

        List<OrgVipChargingHistory> history = chargingHistoryService.getByIds(Collections.singletonList(h.getId()));
        assertEquals(1, history.size());
        assertEquals(org, history.get(0).getOrgNumber());
        assertEquals(29, history.get(0).getRemainDay());
        assertEquals(OrgVipChargingHistoryStatus.HANDLED.getCode(), history.get(0).getStatus());
    }

    @Test
    void upgradeScanRecordsAreTheOrdersOfType3SubType3() {
        // Both records are type 3. The sub-type 3 record is saved first and the sub-type 1 record
        // second, so the assertions show that only sub-type 3 counts as an upgrade even when a
        // later row exists.
        OrgVipScanRecord upgrade = scanRecord(3);
        scanRecord(1);

        assertEquals(upgrade.getId(), scanRecordService.getLastUpgradeOrgVipScanRecord().getId());
        // Searching from one below the upgrade's id finds exactly that record; the newer sub-type
        // 1 record is left out.
        assertEquals(Collections.singletonList(upgrade.getId()), scanRecordService.getUpgradeRecord(upgrade.getId() - 1)
                .stream().map(OrgVipScanRecord::getId).collect(Collectors.toList()));
    }

    @Test
    void paidMembershipAndUpgradeOrdersAreReadApartWithTheirGoods() {
        // The highest order id is taken before inserting. Reads from this index are expected to
        // return only this test's three rows, which come after it.
        int index = jdbc.queryForObject("SELECT COALESCE(MAX(id), 0) FROM shoukuan.success_order_info", Integer.class);
        // The multiplication is done in long. Distinct org values give disjoint runs of ten ids,
        // so purchase, purchase + 1 and purchase + 2 can't clash with another run's.
        long purchase = org * 10L;
        // Three orders: a paid membership (sub-type 1, status 2), a paid upgrade (sub-type 3,
        // status 2) and a sub-type 1 order with status 1. The first two should each show up in
        // exactly one query, and the third in neither.
        jdbc.update("INSERT INTO shoukuan.success_order_info (purchase_id, type, sub_type, status) VALUES (?, 3, 1, 2), "
                + "(?, 3, 3, 2), (?, 3, 1, 1)", purchase, purchase + 1, purchase + 2);
        // Only the membership purchase gets a goods row. The lookup over both ids is then expected
        // to put that row first.
        jdbc.update("INSERT INTO shoukuan.goods_membership (purchase_id, org_number, grade) VALUES (?, ?, 2)",
                purchase, org);

        assertEquals(Collections.singletonList(purchase), purchases(receivablesService.getPayedOrderInfo(index)));
        assertEquals(Collections.singletonList(purchase + 1),
                purchases(receivablesService.getPayedUpgradeOrderInfo(index)));
        assertEquals(org, receivablesService.getByPurchaseIds(Arrays.asList(purchase, purchase + 1)).get(0)
                .getOrgNumber());
    }

    @Test
    void vipsAreSavedCountedDownAndListedPerOrg() {
        // A NORMAL and a DISABLE vip, saved together. The assertions expect first to receive the
        // smaller id.
        OrgVip first = vip(VipStatus.NORMAL.getCode());
        OrgVip replaced = vip(VipStatus.DISABLE.getCode());
        orgVipService.saveAll(Arrays.asList(first, replaced));

        // Starting one below first's id, the next normal vip is expected to be first.
        OrgVip walked = orgVipService.getSingleNormalOrgVip(first.getId() - 1);
        assertEquals(first.getId(), walked.getId());
        // Remaining days go from 30 to 29. The later read shows that updateOrgVip persisted the
        // change.
        walked.setRemainDay(walked.getRemainDay() - 1);
        orgVipService.updateOrgVip(walked);

        // The last vip overall is the DISABLE one, so this lookup ignores status.
        assertEquals(replaced.getId(), orgVipService.getLastOrgVip().getId());
        // The per-org list keeps only the NORMAL vip, while the total list below counts both.
        List<OrgVip> inForce = orgVipService.getOrgVipByOrgNumber(org);
        assertEquals(Collections.singletonList(first.getId()), inForce.stream().map(OrgVip::getId).collect(Collectors.toList()));
        assertEquals(29, inForce.get(0).getRemainDay());
        assertEquals(2, orgVipService.getTotalOrgVipByOrgNumber(org).size());
    }

    @Test
    void accountRoleStatusChangesOnlyTheLinksOfTheTagsRole() {
        // The role id and the tag both carry the random org number, so the inserted roles don't
        // collide with rows from other runs.
        int roleId = org;
        String tag = "yunying_jigou_club_test_" + org;
        jdbc.update("INSERT INTO cas.account (name, status) VALUES (?, 0)", String.valueOf(org));
        // A second role with another tag gives a link that must stay untouched.
        jdbc.update("INSERT INTO cas.role (id, tag) VALUES (?, ?), (?, ?)", roleId, tag, roleId + 1, tag + "_other");
        Integer accountId = casService.getAccountByName(String.valueOf(org)).getId();
        // Both links start with status 0.
        casService.saveAllAccountRole(Arrays.asList(link(accountId, roleId), link(accountId, roleId + 1)));

        casService.updateAccountRoleStatus(String.valueOf(org), 2, tag);
        // A tag that matches no role is expected to change nothing.
        casService.updateAccountRoleStatus(String.valueOf(org), 3, "no_such_tag_" + org);

        // Ordering by role id puts the tagged role (roleId) before roleId + 1, so [2, 0] means
        // only its link moved to 2.
        assertEquals(Arrays.asList(2, 0), jdbc.queryForList(
                "SELECT status FROM cas.account_role WHERE account_id = ? ORDER BY role_id", Integer.class, accountId));
    }

    /**
     * Saves a type 3 scan record with the given sub-type. The org number doubles as the
     * success-order id.
     */
    private OrgVipScanRecord scanRecord(int subType) {
        OrgVipScanRecord r = new OrgVipScanRecord();
        r.setType(3);
        r.setSubType(subType);
        r.setSuccessOrderInfoId(org);
        r.setCreateTime(new Date());
        scanRecordService.saveUpgradeRecord(r);
        return r;
    }

    /**
     * Builds an unsaved, undeleted 30-day vip for this org with the given status.
     */
    private OrgVip vip(int status) {
        OrgVip v = new OrgVip();
        v.setOrgNumber(org);
        v.setStatus(status);
        v.setIsdel(0);
        v.setRemainDay(30);
        v.setTotalDay(30);
        v.setStartTime(new Date());
        v.setPurchaseId(1L);
        return v;
    }

    /**
     * Builds an unsaved link for app 2 with status 0.
     */
    private static AccountRole link(Integer accountId, int roleId) {
        AccountRole ar = new AccountRole();
        ar.setAccountId(accountId);
        ar.setRoleId(roleId);
        ar.setAppId(2);
        ar.setStatus(0);
        ar.setCreatetime(new Date());
        return ar;
    }

    private static List<Long> purchases(List<SuccessOrderInfo> orders) {
        return orders.stream().map(SuccessOrderInfo::getPurchaseId).collect(Collectors.toList());
    }
}
