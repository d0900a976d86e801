/*
 * Exercises three call-service DAOs. Consult call records are looked up by student or clue id,
 * with talk time summed per org. Pushed call info is read after a minimum id, and 400 numbers are
 * found by org or forwarding phone until marked deleted.
 */
package com.ixtavan.tianxiao.dal.callservice.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ixtavan.tianxiao.dal.callservice.dao.ConsultCallRecordDao;
import com.ixtavan.tianxiao.dal.callservice.dao.OrgPushCallInfoDao;
import com.ixtavan.tianxiao.dal.callservice.dao.TX400PhoneDao;
import com.ixtavan.tianxiao.dal.callservice.po.ConsultCallRecord;
import com.ixtavan.tianxiao.dal.callservice.po.OrgPushCallInfo;
import com.ixtavan.tianxiao.dal.callservice.po.TX400Phone;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Calls with clues and students, pushed 400 calls and 400 numbers.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ConsultCallRecordDaoImplTest {

    @Autowired
    private ConsultCallRecordDao recordDao;
    @Autowired
    private OrgPushCallInfoDao pushCallInfoDao;
    @Autowired
    private TX400PhoneDao phoneDao;

    private static long randomId() {
        return ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
    }

    /**
     * Saves one call record created daysAgo days before now; studentId and consultUserId say whom
     * the call belongs to.
     */
    private ConsultCallRecord record(long orgId, Long studentId, Long consultUserId, int status, int seconds, long daysAgo) {
        ConsultCallRecord record = new ConsultCallRecord();
        record.setOrgId(orgId);
        record.setStudentId(studentId);
        record.setConsultUserId(consultUserId);
        record.setCallStatus(status);
        record.setDuringTime(seconds);
        record.setCreateTime(new Date(System.currentTimeMillis() - daysAgo * 86_400_000L));
        recordDao.save(record);
        return record;
    }

    @Test
    void callsAreFoundByStudentOrClueAndTheirTimeIsSummed() {
        // Kept below two billion so it still fits an int, because the get call casts it.
        long orgId = randomId() % 2_000_000_000L;
        long studentId = randomId();
        long clueId = randomId();
        // Three calls: one by student, one by clue and an unrelated one 200 days old, lasting 60,
        // 30 and 90 seconds.
        ConsultCallRecord byStudent = record(orgId, studentId, 0L, 1, 60, 1);
        ConsultCallRecord byClue = record(orgId, 0L, clueId, 2, 30, 2);
        record(orgId, 0L, randomId(), 1, 90, 200);

        List<Long> ids = recordDao.listBy(orgId, studentId, clueId).stream().map(ConsultCallRecord::getId)
                .collect(Collectors.toList());
        // listBy matches the student id, or the clue id as consult user, and returns the two calls
        // with the student's call first.
        assertEquals(Arrays.asList(byStudent.getId(), byClue.getId()), ids);
        // With no student and clue 0, nothing matches.
        assertEquals(0, recordDao.listBy(orgId, null, 0L).size());
        assertEquals(byClue.getId(), recordDao.get((int) orgId, clueId).getId());

        // The org total adds all three calls: 60 + 30 + 90 = 180.
        assertEquals(Integer.valueOf(180), recordDao.getCallTimeByOrgId(Arrays.asList(orgId)));
        Date now = new Date();
        // Status 1 within the last 90 days leaves only the 60-second call, since the 90-second
        // call is 200 days old and the 30-second call has status 2.
        assertEquals(Integer.valueOf(60), recordDao.getCallTimeByOrgIdAndType(Arrays.asList(orgId), 1,
                new Date(now.getTime() - 90 * 86_400_000L), now));
        // An org with no calls sums to 0, not null, even with null dates.
        assertEquals(Integer.valueOf(0), recordDao.getCallTimeByOrgIdAndType(Arrays.asList(randomId()), 1, null, null));
    }

    @Test
    void pushedCallsAreReadAfterTheCursor() {
        // A random extension tags this run's rows so the check can ignore any others.
        String extension = "ext" + randomId();
        Long firstId = null;
        for (int i = 0; i < 3; i++) {
            OrgPushCallInfo info = new OrgPushCallInfo();
            info.setExtention(extension);
            info.setStartTime(new Date());
            pushCallInfoDao.save(info);
            // Keeps the id of the first save as the cursor.
            firstId = firstId == null ? info.getId() : firstId;
        }
        // Only rows with ids above the first are returned, up to 5, so after filtering the two
        // later saves remain.
        List<OrgPushCallInfo> next = pushCallInfoDao.getCallInfoByMinId(firstId, null, 5).stream()
                .filter(c -> extension.equals(c.getExtention())).collect(Collectors.toList());
        assertEquals(2, next.size());
        // The last argument caps how many rows come back.
        assertEquals(1, pushCallInfoDao.getCallInfoByMinId(firstId, null, 1).size());
    }

    @Test
    void deleted400NumbersAreNotFound() {
        // Kept below two billion so the cast from long to int cannot overflow.
        int orgId = (int) (randomId() % 2_000_000_000L);
        String number = "400" + randomId();
        TX400Phone phone = new TX400Phone();
        phone.setOrgId(orgId);
        phone.setPhone400(number);
        // The forwarding phone is the 400 number with 1 in front, so it is unique as well.
        phone.setTransPhone("1" + number);
        phoneDao.save(phone);
        assertEquals(number, phoneDao.getByOrgId(orgId).getPhone400());
        assertEquals(number, phoneDao.getByTransPhone("1" + number).getPhone400());

        phone.setIsdel(DeleteStatus.DELETED.getValue());
        // Only the isdel column is written, and after that the lookup by 400 number returns null.
        phoneDao.update(phone, "isdel");
        assertNull(phoneDao.getBy400Phone(number));
    }
}
