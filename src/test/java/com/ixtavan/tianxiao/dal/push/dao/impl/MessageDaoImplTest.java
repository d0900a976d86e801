/*
 * Exercises the push-message DAOs: consult messages read by id cursor and by dialog page, per-user
 * pull cursors, and per-cascade message switches. Each test works under a fresh random org or user
 * id and filters or keys its assertions by that id, since the shared tables may already hold rows.
 * insertMessage is expected to fill in the generated id, which the later cursor and dialog calls
 * take as their starting point.
 */
package com.ixtavan.tianxiao.dal.push.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ixtavan.tianxiao.dal.push.constant.MsgUserRole;
import com.ixtavan.tianxiao.dal.push.dao.AccountMsgSettingDao;
import com.ixtavan.tianxiao.dal.push.dao.MessageDao;
import com.ixtavan.tianxiao.dal.push.dao.MsgPulledRecordDao;
import com.ixtavan.tianxiao.dal.push.po.AccountMsgSetting;
import com.ixtavan.tianxiao.dal.push.po.ConsultMessage;
import com.ixtavan.tianxiao.dal.push.po.MsgPulledRecord;
import com.ixtavan.tianxiao.dal.push.po.UserIdentify;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Consult messages, the org users' message cursors and message switches.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class MessageDaoImplTest {

    @Autowired
    private MessageDao messageDao;
    @Autowired
    private MsgPulledRecordDao pulledRecordDao;
    @Autowired
    private AccountMsgSettingDao settingDao;

    /**
     * Ids from one to nine billion only fit in a long, and the spread makes a clash with rows from
     * other runs unlikely.
     */
    private static long randomId() {
        return ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
    }

    /**
     * Every message's receiver id is the org id and its sender id is random, so only the roles set
     * per call tell the four messages of the cursor test apart.
     */
    private ConsultMessage message(long orgId, MsgUserRole sender, MsgUserRole receiver, String content) {
        ConsultMessage message = new ConsultMessage();
        message.setOrgId(orgId);
        message.setSenderId(randomId());
        message.setSenderRole(sender.getValue());
        message.setReceiverId(orgId);
        message.setReceiverRole(receiver.getValue());
        message.setMsgType(0);
        message.setConsultType(4);
        message.setContent(content);
        messageDao.insertMessage(message);
        return message;
    }

    @Test
    void studentToOrgMessagesAreReadAfterTheCursor() {
        long orgId = randomId();
        Date before = new Date(System.currentTimeMillis() - 2000);
        ConsultMessage first = message(orgId, MsgUserRole.CLUE, MsgUserRole.HEADER, "first");
        message(orgId, MsgUserRole.HEADER, MsgUserRole.CLUE, "reply");
        message(orgId, MsgUserRole.STUDENT, MsgUserRole.STAFF, "second");
        message(orgId, MsgUserRole.SYSTEM, MsgUserRole.HEADER, "notice");

        // The date is two seconds before the inserts, and the limit is large so other orgs' rows
        // can't crowd this org's out before the org filter runs. The expected list keeps the
        // clue-to-header and student-to-staff messages and drops the header reply and the system
        // notice.
        List<String> read = messageDao.getOrgStudentMessageListByMinId(0L, before, 100000).stream()
                .filter(m -> m.getOrgId() == orgId).map(ConsultMessage::getContent).collect(Collectors.toList());
        assertEquals(Arrays.asList("first", "second"), read);
        // Starting after the first message, with no date and a limit of 1, must return exactly one
        // later message; "second" at least exists with a higher id.
        List<ConsultMessage> after = messageDao.getOrgStudentMessageListByMinId(first.getId(), null, 1);
        assertEquals(1, after.size());
        assertEquals(true, after.get(0).getId() > first.getId());
    }

    @Test
    void aDialogPageHoldsAtMostTheLimitNextToTheLastMessage() {
        long orgId = randomId();
        long clueId = randomId();
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            ConsultMessage message = new ConsultMessage();
            message.setOrgId(orgId);
            // Even i is sent by the clue to the org and odd i by the org to the clue, so all four
            // messages lie in one two-party dialog.
            message.setSenderId(i % 2 == 0 ? clueId : orgId);
            message.setSenderRole(i % 2 == 0 ? MsgUserRole.CLUE.getValue() : MsgUserRole.HEADER.getValue());
            message.setReceiverId(i % 2 == 0 ? orgId : clueId);
            message.setReceiverRole(i % 2 == 0 ? MsgUserRole.HEADER.getValue() : MsgUserRole.CLUE.getValue());
            message.setMsgType(0);
            message.setConsultType(4);
            message.setContent("m" + i);
            messageDao.insertMessage(message);
            // Ids are kept in insert order, so ids.get(0) is the oldest message, m0.
            ids.add(message.getId());
        }
        UserIdentify org = new UserIdentify();
        org.setUserId(orgId);
        org.setUserRole(MsgUserRole.HEADER);
        UserIdentify clue = new UserIdentify();
        clue.setUserId(clueId);
        clue.setUserRole(MsgUserRole.CLUE);

        // the newest two, newest first; the two after the first message, oldest first
        assertEquals(Arrays.asList("m3", "m2"), contents(messageDao.selectDialogMsg(org, clue, null, 2, false)));
        assertEquals(Arrays.asList("m1", "m2"), contents(messageDao.selectDialogMsg(org, clue, ids.get(0), 2, true)));
    }

    private static List<String> contents(List<ConsultMessage> messages) {
        return messages.stream().map(ConsultMessage::getContent).collect(Collectors.toList());
    }

    @Test
    void pulledRecordMovesPerUserCascadeAndDevice() {
        long number = randomId();
        // No cursor exists yet for this user, cascade 3 and device "dev".
        assertNull(pulledRecordDao.selectPulledRecordByUserId(number, 3, "dev"));
        MsgPulledRecord record = new MsgPulledRecord();
        record.setUserId(number);
        record.setCascadeId(3);
        record.setDeviceId("dev");
        record.setMsgId(10L);
        record.setUpdateTime(new Date());
        pulledRecordDao.insertPulledRecord(record);

        pulledRecordDao.updatePulledRecord(number, 3, "dev", 25L);
        // The update for device "other" must not touch the "dev" row, so the final read shows 25,
        // not 99 or the inserted 10.
        pulledRecordDao.updatePulledRecord(number, 3, "other", 99L);
        assertEquals(Long.valueOf(25), pulledRecordDao.selectPulledRecordByUserId(number, 3, "dev").getMsgId());
    }

    @Test
    void switchesAreReadPerCascadeAccount() {
        long orgId = randomId();
        // Saves one switched-on setting for each of cascades 0, 1 and 2.
        for (int cascadeId = 0; cascadeId < 3; cascadeId++) {
            AccountMsgSetting setting = new AccountMsgSetting();
            setting.setOrgId(orgId);
            setting.setCascadeId(cascadeId);
            setting.setMsgSwitch(1);
            settingDao.insertAccountMsgSetting(setting);
        }
        // The update is keyed by org and cascade, so this object turns off only cascade 2.
        AccountMsgSetting close = new AccountMsgSetting();
        close.setOrgId(orgId);
        close.setCascadeId(2);
        close.setMsgSwitch(0);
        settingDao.updateAccountMsgSetting(close);

        assertEquals(Integer.valueOf(0), settingDao.selectAccountMsgSetting(orgId, 2).getMsgSwitch());
        // The list keeps only the requested cascades 0 and 2, while the except call returns
        // cascades 1 and 2 and leaves out cascade 0.
        assertEquals(2, settingDao.getAccountMsgSettingList(orgId, Arrays.asList(0, 2)).size());
        assertEquals(2, settingDao.getAccountMsgSettingExceptItSelf(orgId, 0).size());
    }
}
