/*
 * Checks the counter DAO's bounded increments and the flow DAO's traffic sums. Each counter update
 * returns the number of rows it changed, so 0 means a bound or a missing key stopped the update.
 * The flow records are summed by exact date or by date prefix, in total or per source id. An
 * instance-field org id keeps each test's rows to itself.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixtavan.tianxiao.dal.org.dao.WxCommonCounterDao;
import com.ixtavan.tianxiao.dal.org.dao.WxFlowRecordDao;
import com.ixtavan.tianxiao.dal.org.po.WxCommonCounter;
import com.ixtavan.tianxiao.dal.org.po.WxFlowRecord;

import java.util.Arrays;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Micro-school counters (bounded add/sub) and the video traffic sums.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class WxCounterAndFlowDaoImplTest {

    @Autowired
    private WxCommonCounterDao counterDao;
    @Autowired
    private WxFlowRecordDao flowDao;

    private final long orgId = ThreadLocalRandom.current().nextLong(1_000_000_000L, 2_000_000_000L);

    @Test
    void countersStayWithinTheirBounds() {
        // The main key carries the random org id, so the counter row is unique to this test.
        String mainKey = "test_" + orgId;
        WxCommonCounter counter = new WxCommonCounter();
        counter.setMainKey(mainKey);
        counter.setSecondKey("a");
        counter.setValue(0L);
        counterDao.save(counter);

        // Value 0: subtracting changes no row, so the counter cannot go below 0. The steps after
        // it go 0 to 1 under a maximum of 2, then 1 to 2.
        assertEquals(0, counterDao.subOne(mainKey, "a"));
        assertEquals(1, counterDao.addOneForMaxValue(mainKey, "a", 2L));
        assertEquals(1, counterDao.addOne(mainKey, "a"));
        // At 2 the capped increment changes nothing; the unbounded `addOne` also changes nothing
        // for a second key that does not exist.
        assertEquals(0, counterDao.addOneForMaxValue(mainKey, "a", 2L));
        assertEquals(0, counterDao.addOne(mainKey, "missing"));
        // Only "a" exists, and its value ended at 2 after the two successful increments.
        assertEquals(2L, counterDao.getMapBySecondekeys(mainKey, Arrays.asList("a", "b")).get("a").longValue());
        counterDao.updateByKey(mainKey, "a", 7L);
        assertEquals(7L, counterDao.getValueByKey(mainKey, "a").longValue());
    }

    @Test
    void flowIsSummedPerDayOrMonthAndGroup() {
        // Source 1 has 10 and 7 on two days of one month and 100 in the next month; source 2 has 5
        // on the first day.
        flow(1L, "2020-03-01", 10);
        flow(2L, "2020-03-01", 5);
        flow(1L, "2020-03-02", 7);
        flow(1L, "2020-04-01", 100);

        // One exact date: 10 + 5 = 15 across both sources.
        assertEquals(15L, flowDao.sumByOrgSourceAndDate(orgId, null, 1, "2020-03-01").longValue());
        // The month prefix: 10 + 5 + 7 = 22, leaving out the 100 from the next month.
        assertEquals(22L, flowDao.sumByOrgSourceAndDatePrefix(orgId, null, 1, "2020-03").longValue());
        // Grouped by source over the month: source 1 has 10 + 7 = 17. The group field is given in
        // Java-style case here.
        assertEquals(17L, flowDao.groupsumByOrgSourceAndDatePrefix(orgId, null, 1, "2020-03", "sourceId").get(1L)
                .longValue());
        // Grouped by source for one date, with the group column in snake case: source 2 has 5.
        assertEquals(5L, flowDao.groupsumByOrgSourceAndDate(orgId, null, null, "2020-03-01", "source_id").get(2L)
                .longValue());
    }

    /**
     * Every record gets source type 1, so the source-type filter of 1 above takes in all of them.
     */
    private void flow(Long sourceId, String date, long flow) {
        WxFlowRecord record = new WxFlowRecord();
        record.setOrgId(orgId);
        record.setSourceId(sourceId);
        record.setSourceType(1);
        record.setDate(date);
        record.setFlow(flow);
        flowDao.save(record);
    }
}
