/*
 * Integration tests for class-transfer records: summing moved lessons per out purchase and class,
 * per-transfer listings after a status update, and the refund-sync cursor. Each test saves records
 * with a random transfer number through the record helper, whose arguments are free lessons, real
 * lessons, money, refund money and status. Assertions trace sums across records that differ in
 * class and status.
 */
package com.ixtavan.tianxiao.dal.finance.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ixtavan.tianxiao.dal.finance.dao.TxTransferClassRecordDao;
import com.ixtavan.tianxiao.dal.finance.po.TxTransferClassRecord;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class TxTransferClassRecordDaoImplTest {

    @Autowired
    private TxTransferClassRecordDao recordDao;

    @Test
    void movedLessonsAreSummedPerOutPurchaseAndClass() {
        long number = ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
        long out = number + 1;
        // Class 10 has real 2 with money 300, then free 1, then real 1 with money 100 at status 9;
        // class 11 has real 4.
        record(number, out, 10L, 0, 2, 300, 0, 0);
        record(number, out, 10L, 1, 0, 0, 0, 0);
        record(number, out, 10L, 0, 1, 100, 0, 9);
        record(number, out, 11L, 0, 4, 400, 0, 0);

        // Results are keyed as out purchase id, underscore, class id, and only status 0 is asked
        // for.
        Map<String, TxTransferClassRecord> sums = recordDao.groupByPurchaseIds(Collections.singleton(out),
                Collections.singleton(0));
        // Summed over the two status-0 class-10 rows: transfer 2, free 1, money 300; the status-9
        // row is left out.
        assertEquals(Integer.valueOf(2), sums.get(out + "_10").getTransferLessonCount());
        assertEquals(Integer.valueOf(1), sums.get(out + "_10").getFreeLessonCount());
        assertEquals(Integer.valueOf(300), sums.get(out + "_10").getLessonMoney());
        assertEquals(Integer.valueOf(4), sums.get(out + "_11").getRealLessonCount());
        // Without a status filter all three class-10 rows add up: 2 + 0 + 1 = 3 real lessons.
        assertEquals(Integer.valueOf(3), recordDao.sumByPurchases(Collections.singleton(out), 10L).getRealLessonCount());
        // No matching purchase still returns an object, with a null charge unit.
        assertNull(recordDao.sumByPurchases(Collections.singleton(out + 5), 10L).getChargeUnit());
        assertEquals(Integer.valueOf(3), recordDao.groupByTransferNumber(out, 10L).get(0).getTransferLessonCount());

        // All four records share the transfer number, so all move to status 1, and the status-0
        // lookup below finds none.
        recordDao.updateStatus(number, 1);
        assertEquals(3, recordDao.listByUserClass(number, 10L, out, 1).size());
        assertEquals(0, recordDao.listByUserClass(number, 10L, null, 0).size());
    }

    @Test
    void refundSyncPagesRecordsWithRefundMoney() {
        // Of the three records, the second has no refund money and must be skipped by the refund
        // listing.
        long number = ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
        TxTransferClassRecord first = record(number, 1L, 1L, 0, 1, 100, 50, 0);
        record(number, 1L, 1L, 0, 1, 100, 0, 0);
        TxTransferClassRecord third = record(number, 1L, 1L, 0, 1, 100, 70, 0);

        // Other runs' records also lie above the cursor, so ids outside first to third are
        // filtered out before comparing.
        List<Long> ids = recordDao.getOrgTransferRefundListByMinId(first.getId() - 1, new Date(0), 1000).stream()
                .map(TxTransferClassRecord::getId).filter(id -> id >= first.getId() && id <= third.getId())
                .collect(Collectors.toList());
        assertEquals(Arrays.asList(first.getId(), third.getId()), ids);
    }

    /**
     * Saves a record whose out user id equals the transfer number, with charge unit 1 and update
     * time now.
     */
    private TxTransferClassRecord record(long number, long outPurchaseId, long classId, int free, int real, int money,
            int refund, int status) {
        TxTransferClassRecord record = new TxTransferClassRecord();
        record.setTransferNumber(number);
        record.setOutPurchaseId(outPurchaseId);
        record.setTransferOutClassId(classId);
        record.setTransferOutUserId(number);
        record.setChargeUnit(1);
        record.setFreeLessonCount(free);
        record.setRealLessonCount(real);
        record.setLessonMoney(money);
        record.setRefundMoney(refund);
        record.setStatus(status);
        record.setUpdateTime(new Date());
        recordDao.save(record);
        return record;
    }
}
