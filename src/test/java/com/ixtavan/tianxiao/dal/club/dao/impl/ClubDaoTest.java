/*
 * Integration tests for the VIP, charging-history and scan-record DAOs, run against a live Spring
 * context. Each test saves its own rows through the helper methods at the bottom and then checks
 * cursor walks, per-organisation listings and batch status updates against them. Cursor queries
 * take the last id already seen and return rows with larger ids, which is why the assertions use a
 * saved id minus one to include that row. Organisation numbers are random so listings only see
 * this run's VIPs.
 */
package com.ixtavan.tianxiao.dal.club.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ixtavan.tianxiao.dal.club.dao.OrgVipChargingHistoryDao;
import com.ixtavan.tianxiao.dal.club.dao.OrgVipDao;
import com.ixtavan.tianxiao.dal.club.dao.OrgVipScanRecordDao;
import com.ixtavan.tianxiao.dal.club.po.OrgVip;
import com.ixtavan.tianxiao.dal.club.po.OrgVipChargingHistory;
import com.ixtavan.tianxiao.dal.club.po.OrgVipScanRecord;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ClubDaoTest {

    /**
     * Status values the tests store: NORMAL for a VIP in force, DISABLE for one switched off.
     */
    private static final int NORMAL = 0;
    private static final int DISABLE = 1;

    @Autowired
    private OrgVipDao orgVipDao;
    @Autowired
    private OrgVipChargingHistoryDao chargingHistoryDao;
    @Autowired
    private OrgVipScanRecordDao scanRecordDao;

    @Test
    void orgVipsInForceAreWalkedByIdAndListedPerOrg() {
        int org = ThreadLocalRandom.current().nextInt(100_000_000, 200_000_000);
        // Of the four VIPs, v2 is disabled and v3 has zero remaining days; only v1 and v4 count as
        // in force for the cursor walk.
        OrgVip v1 = vip(org, NORMAL, 5);
        OrgVip v2 = vip(org, DISABLE, 5);
        OrgVip v3 = vip(org, NORMAL, 0);
        OrgVip v4 = vip(org, NORMAL, 3);

        // Starting just below v1 returns v1; starting at v1 skips v2 (disabled) and v3 (no days
        // left) and lands on v4; after v4 nothing is left.
        assertEquals(v1.getId(), orgVipDao.getNormalOrgVip(v1.getId() - 1).getId());
        assertEquals(v4.getId(), orgVipDao.getNormalOrgVip(v1.getId()).getId());
        assertNull(orgVipDao.getNormalOrgVip(v4.getId()));
        // The last VIP is the most recently saved one, v4.
        assertEquals(v4.getId(), orgVipDao.getLastOrgVip().getId());
        // Per-organisation listing runs newest first and leaves out the disabled v2 but keeps v3
        // despite its zero days; the total listing keeps all four.
        assertEquals(Arrays.asList(v4.getId(), v3.getId(), v1.getId()), vipIds(orgVipDao.getByOrgNumber(org)));
        assertEquals(Arrays.asList(v4.getId(), v3.getId(), v2.getId(), v1.getId()),
                vipIds(orgVipDao.getTotalByOrgNumber(org)));
    }

    @Test
    void batchUpdateStatusChangesOnlyTheListedHistories() {
        OrgVipChargingHistory h1 = history();
        OrgVipChargingHistory h2 = history();
        OrgVipChargingHistory h3 = history();

        // Only h1 and h3 are listed, so h2 must stay at its saved status 0.
        chargingHistoryDao.batchUpdateStatus(Arrays.asList(h1.getId(), h3.getId()), 1);

        List<OrgVipChargingHistory> after = chargingHistoryDao.getByIds(Arrays.asList(h1.getId(), h2.getId(), h3.getId()));
        // Rows come back in no promised order, so they are sorted by id to read statuses as h1,
        // h2, h3: 1, 0, 1.
        assertEquals(Arrays.asList(1, 0, 1), after.stream().sorted((a, b) -> a.getId() - b.getId())
                .map(OrgVipChargingHistory::getStatus).collect(Collectors.toList()));
    }

    @Test
    void scanRecordsAreFoundByTypeAndCursor() {
        OrgVipScanRecord r1 = record(3, 3);
        // Same type but sub-type 1, so it must be skipped by every type-3/sub-type-3 query below.
        record(3, 1);
        OrgVipScanRecord r3 = record(3, 3);

        assertEquals(r3.getId(), scanRecordDao.getLastOrgVipScanRecord(3, 3).getId());
        // With the cursor one below r1 both matching records come back in id order; with the
        // cursor at r1 only r3 remains, so the cursor is exclusive.
        assertEquals(Arrays.asList(r1.getId(), r3.getId()), scanRecordDao.getByTypes(3, 3, r1.getId() - 1).stream()
                .map(OrgVipScanRecord::getId).collect(Collectors.toList()));
        assertEquals(Arrays.asList(r3.getId()), scanRecordDao.getByTypes(3, 3, r1.getId()).stream()
                .map(OrgVipScanRecord::getId).collect(Collectors.toList()));
    }

    /**
     * Saves a 30-day VIP that starts now and is not deleted, with the given status and remaining
     * days.
     */
    private OrgVip vip(int org, int status, int remainDay) {
        OrgVip v = new OrgVip();
        v.setOrgNumber(org);
        v.setStatus(status);
        v.setIsdel(0);
        v.setRemainDay(remainDay);
        v.setTotalDay(30);
        v.setStartTime(new Date());
        orgVipDao.save(v);
        return v;
    }

    private OrgVipChargingHistory history() {
        OrgVipChargingHistory h = new OrgVipChargingHistory();
        h.setOrgNumber(1);
        h.setStatus(0);
        chargingHistoryDao.save(h);
        return h;
    }

    private OrgVipScanRecord record(int type, int subType) {
        OrgVipScanRecord r = new OrgVipScanRecord();
        r.setType(type);
        r.setSubType(subType);
        r.setSuccessOrderInfoId(1);
        r.setCreateTime(new Date());
        scanRecordDao.save(r);
        return r;
    }

    private static List<Integer> vipIds(List<OrgVip> list) {
        return list.stream().map(OrgVip::getId).collect(Collectors.toList());
    }
}
