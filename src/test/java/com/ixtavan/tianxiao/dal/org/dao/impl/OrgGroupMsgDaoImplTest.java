/*
 * Saves group messages and their receivers through the two DAOs, then checks the counts and lists
 * those DAOs return per org and per message. Each test draws a random org id from a billion-wide
 * range, so rows left by earlier runs are unlikely to share its org and skew the counts. The
 * helpers `msg` and `receiver` fill only the fields the queries read and return or store the saved
 * row. The message ids read back after `save` are the ones the receiver rows point to.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixtavan.tianxiao.dal.org.dao.OrgGroupMsgDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgGroupMsgReceiverDao;
import com.ixtavan.tianxiao.dal.org.po.OrgGroupMsg;
import com.ixtavan.tianxiao.dal.org.po.OrgGroupMsgReceiver;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/** Group messages and their receivers: counts per org and per message. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class OrgGroupMsgDaoImplTest {

    /**
     * One day in milliseconds: 24 * 3600 * 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @Autowired
    private OrgGroupMsgDao msgDao;
    @Autowired
    private OrgGroupMsgReceiverDao receiverDao;

    @Test
    void messagesAreCountedPerOrgWithinTheWindow() {
        long org = ThreadLocalRandom.current().nextLong(1_000_000_000L, 2_000_000_000L);
        Date now = new Date();
        // Ten days old, so it falls outside the window below but still belongs to `org`.
        msg(org, new Date(now.getTime() - 10 * DAY));
        OrgGroupMsg inWindow = msg(org, now);
        // Same time but the next org id, so the per-org map must keep it under `org + 1`, not
        // `org`.
        msg(org + 1, now);

        // The window runs from one day before `now` to one day after. Only `inWindow` and the `org
        // + 1` message fall inside it.
        Date start = new Date(now.getTime() - DAY);
        Date end = new Date(now.getTime() + DAY);
        // Both orgs are queried but the lookup is by `org`, so the expected 1 shows the old
        // message and the other org's message are excluded.
        assertEquals(Integer.valueOf(1), msgDao.getOrgGroupMsgTotal(start, end, Arrays.asList(org, org + 1)).get(org));
        assertEquals(Collections.singletonList(inWindow.getId()),
                msgDao.getOrgGroupMsgMap(start, end, Arrays.asList(org)).get(org).stream().map(OrgGroupMsg::getId)
                        .collect(java.util.stream.Collectors.toList()));
        // The null argument adds no window here, so both of `org`'s messages come back, the
        // ten-day-old one included.
        assertEquals(2, msgDao.getByOrgId(org, null).size());
    }

    @Test
    void receiversAreCountedPerMessageByReceivedState() {
        long org = ThreadLocalRandom.current().nextLong(1_000_000_000L, 2_000_000_000L);
        OrgGroupMsg msg = msg(org, new Date());
        // Receiver 1 has received the message; receivers 2 and 3 have not. The counts below are 1
        // received, 2 not received and 3 in total.
        receiver(org, msg.getId(), 1L, true);
        receiver(org, msg.getId(), 2L, false);
        receiver(org, msg.getId(), 3L, false);

        assertEquals(Integer.valueOf(1), receiverDao.queryRecievedCountMap(org, true, Arrays.asList(msg.getId())).get(msg.getId()));
        assertEquals(Integer.valueOf(3), receiverDao.getMsgReceiverTotalByMsgId(null, Arrays.asList(msg.getId())).get(msg.getId()));
        // Keyed by org rather than message; false counts the two receivers that have not received
        // it.
        assertEquals(Integer.valueOf(2), receiverDao.getMsgReceiverTotal(false, null, null, Arrays.asList(org)).get(org));
        // 028 passes a null field list
        assertEquals(3, receiverDao.queryReceivers(org, msg.getId(), (String[]) null).size());
        // The helper builds the open id as "open" + receiver id, so receiver 2 must read back
        // "open2".
        assertEquals("open2", receiverDao.queryReceiver(org, msg.getId(), 2L).getOpenId());
    }

    /**
     * Saves a message with fixed subject and content. The id read by the tests is expected to be
     * set on the object by `save`.
     */
    private OrgGroupMsg msg(long orgId, Date createTime) {
        OrgGroupMsg msg = new OrgGroupMsg();
        msg.setOrgId(orgId);
        msg.setSubject("subject");
        msg.setContent("content");
        msg.setCreateTime(createTime);
        msgDao.save(msg);
        return msg;
    }

    /**
     * Each receiver gets open id "open" + its receiver id, which lets a single-receiver lookup be
     * checked by value.
     */
    private void receiver(long orgId, long msgId, long receiverId, boolean received) {
        OrgGroupMsgReceiver receiver = new OrgGroupMsgReceiver();
        receiver.setOrgId(orgId);
        receiver.setMsgId(msgId);
        receiver.setReceiverId(receiverId);
        receiver.setOpenId("open" + receiverId);
        receiver.setReceived(received);
        receiver.setCreateTime(new Date());
        receiverDao.save(receiver);
    }
}
