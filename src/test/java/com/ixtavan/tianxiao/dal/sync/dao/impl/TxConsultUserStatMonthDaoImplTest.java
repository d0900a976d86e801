/*
 * Integration tests for consult statistics written through a service and DAOs, and for the sync
 * cursor kept per type. Ids are random so each run reads back only its own rows. Each time window
 * is built around the current moment so the rows just saved fall inside it.
 */
package com.ixtavan.tianxiao.dal.sync.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ixtavan.tianxiao.dal.consult.service.TxConsultStatMonthService;
import com.ixtavan.tianxiao.dal.roster.constant.EncrollmentTypeEnum;
import com.ixtavan.tianxiao.dal.sync.dao.TxConsultSourceStatisticMonthDao;
import com.ixtavan.tianxiao.dal.sync.dao.TxConsultUserStatMonthDao;
import com.ixtavan.tianxiao.dal.sync.dao.TxMsgSyncTimestampDao;
import com.ixtavan.tianxiao.dal.sync.dao.TxUserSourceStatisticDayDao;
import com.ixtavan.tianxiao.dal.sync.po.TxConsultSourceStatisticMonth;
import com.ixtavan.tianxiao.dal.sync.po.TxMsgSyncTimestamp;
import com.ixtavan.tianxiao.dal.sync.po.TxUserSourceStatisticDay;

import java.util.Date;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Consult statistics kept by the sync jobs and the jobs' cursors.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class TxConsultUserStatMonthDaoImplTest {

    @Autowired
    private TxConsultStatMonthService statMonthService;
    @Autowired
    private TxConsultUserStatMonthDao statMonthDao;
    @Autowired
    private TxConsultSourceStatisticMonthDao sourceMonthDao;
    @Autowired
    private TxUserSourceStatisticDayDao sourceDayDao;
    @Autowired
    private TxMsgSyncTimestampDao syncTimestampDao;

    /**
     * Ids between 1,000,000,000 and 9,000,000,000 exceed the int range, so they only travel as
     * long values.
     */
    private static long randomId() {
        return ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
    }

    @Test
    void monthStatIsFoundByOrgClueUserAndSource() {
        long orgId = randomId();
        long clueId = randomId();
        // The window runs from an hour before now to an hour after.
        Date start = new Date(System.currentTimeMillis() - 3_600_000);
        Date end = new Date(System.currentTimeMillis() + 3_600_000);
        // The first call stores a record for the clue with source type 2 under ZIXUN. The second
        // stores one under BAOMING with a zero clue id, 77 in the third position and source type
        // 0.
        statMonthService.saveStat(orgId, clueId, 0L, EncrollmentTypeEnum.ZIXUN.getValue(), 2, 1);
        statMonthService.saveStat(orgId, 0L, 77L, EncrollmentTypeEnum.BAOMING.getValue(), 0, 1);

        assertEquals(Integer.valueOf(2), statMonthDao.getTxConsultStatByQuery(orgId, clueId, 0L, 2, start, end).getSourceType());
        assertEquals(Integer.valueOf(2), statMonthDao.getTxConsultStatByQuery(orgId, clueId, 0L, 0, start, end).getSourceType());
        assertNull(statMonthDao.getTxConsultStatByQuery(orgId, clueId, 0L, 3, start, end));
        // A one-second window starting at the old end holds no record.
        assertNull(statMonthDao.getTxConsultStatByQuery(orgId, clueId, 0L, null, end, new Date(end.getTime() + 1000)));
        assertEquals(1, statMonthDao.countEnrolls(orgId, 1, start, end));
        assertEquals(1, statMonthDao.countEnrolls(orgId, 0, start, end));
        assertEquals(2, statMonthDao.countByTime(orgId, start, end));
    }

    @Test
    void sourceStatsCountDistinctClues() {
        long orgId = randomId();
        long clueId = randomId();
        Date now = new Date();
        // The same clue is saved twice and a second clue once, giving three rows in each table,
        // all with source type 4.
        for (long clue : new long[] {clueId, clueId, randomId()}) {
            TxConsultSourceStatisticMonth month = new TxConsultSourceStatisticMonth();
            month.setOrgId(orgId);
            month.setConsultUserId(clue);
            month.setSourceType(4);
            month.setNumber(1);
            month.setCreateTime(now);
            sourceMonthDao.save(month);

            TxUserSourceStatisticDay day = new TxUserSourceStatisticDay();
            day.setOrgId(orgId);
            day.setConsultUserId(clue);
            day.setSourceType(4);
            day.setNumber(1);
            day.setVisitDate(now);
            sourceDayDao.save(day);
        }
        Date start = new Date(now.getTime() - 60_000);
        Date end = new Date(now.getTime() + 60_000);
        // Three rows but two distinct clues, so the count is 2.
        assertEquals(2, sourceMonthDao.countByOrgSource(orgId, 4, start, end));
        // Both rows of the repeated clue come back.
        assertEquals(2, sourceMonthDao.getTxConsultSourceStatisticMonthBySource(orgId, clueId, 4, start, end).size());
        assertEquals(2, sourceDayDao.countByOrgSource(orgId, 4, start, end));
        // Nothing was saved with source type 2, so the lookup is null.
        assertNull(sourceDayDao.getTxUserSourceStatisticDay(orgId, clueId, 2, start, end));
    }

    @Test
    void syncCursorIsKeptPerType() {
        // The remainder below 1,000,000,000 fits in an int and is very unlikely to be taken
        // already, so the first lookup is null.
        int type = (int) (randomId() % 1_000_000_000L);
        assertNull(syncTimestampDao.getSyncTimestampByType(type));
        TxMsgSyncTimestamp cursor = new TxMsgSyncTimestamp();
        cursor.setSyncType(type);
        cursor.setSyncId(0L);
        cursor.setSyncTime(new Date());
        syncTimestampDao.saveOrUpdate(cursor);
        cursor.setSyncId(42L);
        syncTimestampDao.saveOrUpdate(cursor);
        assertEquals(Long.valueOf(42), syncTimestampDao.getSyncTimestampByType(type).getSyncId());
    }
}
