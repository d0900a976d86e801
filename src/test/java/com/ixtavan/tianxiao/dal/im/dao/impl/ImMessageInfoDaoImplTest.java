/*
 * Saves message rows through the DAO inside a full Spring Boot context and checks two reads: the
 * student-to-org cursor query and the counts of messages an org received. The first test builds
 * its rows around the current time, queries them by id cursor, by limit and by time, and deletes
 * every row it saved in a finally block. The second test uses a random org id so that its counts
 * see only the rows it saved, and it leaves those rows in place.
 */
package com.ixtavan.tianxiao.dal.im.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixtavan.tianxiao.constants.UserRoleEnum;
import com.ixtavan.tianxiao.dal.im.dao.ImMessageInfoDao;
import com.ixtavan.tianxiao.dal.im.po.ImMessageInfo;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ImMessageInfoDaoImplTest {

    private static final int STUDENT = UserRoleEnum.STUDENT.getCode();
    private static final int ORG = UserRoleEnum.ORG.getCode();
    private static final long DAY = 24L * 3600 * 1000;

    @Autowired
    private ImMessageInfoDao dao;

    @Test
    void studentToOrgMessagesAreReadAfterTheCursor() {
        long now = System.currentTimeMillis();
        ImMessageInfo seed = message(22L, ORG, 11L, STUDENT, new Date(now)); // a's id - 1 is then an id, never 0
        ImMessageInfo a = message(11L, STUDENT, 22L, ORG, new Date(now - DAY));
        ImMessageInfo b = message(22L, ORG, 11L, STUDENT, new Date(now + DAY));
        ImMessageInfo c = message(11L, STUDENT, 22L, ORG, new Date(now + DAY));
        try {
            // Cursor a.id - 1 with limit 10 expects a then c. Seed and b go from org to student,
            // so they are left out.
            assertEquals(Arrays.asList(a.getMsgId(), c.getMsgId()), ids(dao.getOrgStudentInfoListByMinId(a.getMsgId() - 1, null, 10)));
            // With limit 1 only the first row after the cursor, a, comes back.
            assertEquals(Arrays.asList(a.getMsgId()), ids(dao.getOrgStudentInfoListByMinId(a.getMsgId() - 1, null, 1)));
            // no id cursor yet: the messages created after the time
            assertEquals(Arrays.asList(c.getMsgId()), ids(dao.getOrgStudentInfoListByMinId(0L, new Date(now), 10)));
        } finally {
            // The delete covers all four rows. If c were left behind, its create time one day
            // ahead would make it show up in a later run's time-based query.
            dao.delByIds(Arrays.asList(seed.getMsgId(), a.getMsgId(), b.getMsgId(), c.getMsgId()));
        }
    }

    @Test
    void messagesReceivedByAnOrgAreCounted() {
        // A random org id in [1e9, 2e9) keeps other runs' rows out of both counts.
        long org = ThreadLocalRandom.current().nextLong(1_000_000_000L, 2_000_000_000L);
        long now = System.currentTimeMillis();
        message(11L, STUDENT, org, ORG, new Date(now - 10 * DAY));
        message(12L, STUDENT, org, ORG, new Date(now - DAY));
        message(org, ORG, 11L, STUDENT, new Date(now - DAY));

        // The two student-to-org rows count and the org's own outgoing row does not, so the total
        // is 2.
        assertEquals(2, dao.getOrgMessageTotalCount(org));
        // The window now-2d..now keeps only the row from now-1d. The row from now-10d falls
        // outside the window, and the other row from now-1d was sent by the org.
        assertEquals(1, dao.getOrgMessageCount(org, new Date(now - 2 * DAY), new Date(now)));
    }

    /**
     * The caller reads getMsgId() after save, so save is expected to write the generated id back
     * into the object.
     */
    private ImMessageInfo message(long sender, int senderRole, long receiver, int receiverRole, Date time) {
        ImMessageInfo m = new ImMessageInfo();
        m.setSender(sender);
        m.setSenderRole(senderRole);
        m.setReceiver(receiver);
        m.setReceiverRole(receiverRole);
        m.setCreateTime(time);
        dao.save(m);
        return m;
    }

    private static List<Long> ids(List<ImMessageInfo> list) {
        return list.stream().map(ImMessageInfo::getMsgId).collect(Collectors.toList());
    }
}
