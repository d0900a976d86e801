/*
 * Exercises SmsGroupSendRecordDao on three records saved for one random org and one record for the
 * next org id. Listing, single lookup and batch lookup each stay within the given org. The listing
 * returns the newest id first, and a last id passed in limits it to ids below that one.
 */
package com.ixtavan.tianxiao.dal.activity.dao.SmsgroupSend.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ixtavan.tianxiao.dal.activity.dao.SmsgroupSend.SmsGroupSendRecordDao;
import com.ixtavan.tianxiao.dal.activity.po.SmsGroupSend.SmsGroupSendRecord;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SmsGroupSendRecordDaoImplTest {

    @Autowired
    private SmsGroupSendRecordDao recordDao;

    @Test
    void recordsStayWithinTheirOrg() {
        // A random ten-digit org id makes it unlikely that rows from other runs share this org and
        // disturb the exact list checks.
        long orgId = ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
        Long first = record(orgId);
        Long second = record(orgId);
        Long third = record(orgId);
        Long otherOrgs = record(orgId + 1);

        assertEquals(Arrays.asList(third, second, first), ids(recordDao.listAllSmsGroupRecords(orgId, null, new PageDto(), "id")));
        // Passing third as the cursor drops it and keeps only the older ids, still in descending
        // order.
        assertEquals(Arrays.asList(second, first), ids(recordDao.listAllSmsGroupRecords(orgId, third, new PageDto(), "id")));
        assertEquals(second, recordDao.searchRecordWithOrgId(second, orgId).getId());
        assertNull(recordDao.searchRecordWithOrgId(otherOrgs, orgId));
        // Asking for first and the other org's id returns only first, so an id from another org is
        // filtered out rather than causing an error.
        assertEquals(Arrays.asList(first), ids(recordDao.searchRecordsWithOrgId(orgId, Arrays.asList(first, otherOrgs))));
    }

    /**
     * Saves a minimal record and returns the id that save writes back onto the object.
     */
    private Long record(long orgId) {
        SmsGroupSendRecord record = new SmsGroupSendRecord();
        record.setOrgId(orgId);
        record.setContent("hi");
        recordDao.save(record);
        return record.getId();
    }

    private static List<Long> ids(List<SmsGroupSendRecord> records) {
        return records.stream().map(SmsGroupSendRecord::getId).collect(Collectors.toList());
    }
}
