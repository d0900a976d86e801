/*
 * Tests ConsultMessageService end to end. The cases cover notices to one account, to a whole org
 * and to an org's head, device pulls that go on from a cursor, staff messages, and a clue's
 * consult message. Each test builds a fresh org with staff through the helpers, which record the
 * org's id and number in fields. The number is what the message queries key on. Devices are bound
 * by posting to the push and long-connection platforms as an app would, and delivery is read back
 * from each platform's /sent endpoint, polled with Await where it arrives later.
 */
package com.ixtavan.tianxiao.sal.push.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.Await;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgSubAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeCredentialDao;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgSubAccount;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeAccount;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeCredential;
import com.ixtavan.tianxiao.dal.push.constant.MessageSource;
import com.ixtavan.tianxiao.dal.push.constant.MsgType;
import com.ixtavan.tianxiao.dal.push.constant.MsgUserRole;
import com.ixtavan.tianxiao.dal.push.constant.NoticeType;
import com.ixtavan.tianxiao.dal.push.dao.MessageDao;
import com.ixtavan.tianxiao.dal.push.dao.MsgPulledRecordDao;
import com.ixtavan.tianxiao.dal.push.dto.content.NoticeMsgContent;
import com.ixtavan.tianxiao.dal.push.po.ConsultMessage;
import com.ixtavan.tianxiao.dal.roster.dao.TxConsultUserDao;
import com.ixtavan.tianxiao.dal.roster.po.TxConsultUser;
import com.ixtavan.tianxiao.sal.push.constant.Config;
import com.ixtavan.tianxiao.sal.push.dto.CommonMsgUser;
import com.ixtavan.tianxiao.sal.push.dto.newpush.MsgResponse;
import com.ixtavan.tianxiao.sal.push.dto.newpush.UserResponse;
import com.ixtavan.tianxiao.sal.push.service.ConsultMessageService;
import com.ixtavan.tianxiao.util.httpclient.HttpClientUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Consult chat, staff messages and notices (063 ConsultMessageService): stored in tx_message_record and
 * delivered through the push and long-connection platforms (the stand-in of push.properties).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ConsultMessageServiceImplTest {

    @Autowired
    private ConsultMessageService service;
    @Autowired
    private OrgAccountDao orgAccountDao;
    @Autowired
    private OrgSubAccountDao orgSubAccountDao;
    @Autowired
    private TXCascadeAccountDao cascadeAccountDao;
    @Autowired
    private TXCascadeCredentialDao credentialDao;
    @Autowired
    private TxConsultUserDao consultUserDao;
    @Autowired
    private MessageDao messageDao;
    @Autowired
    private MsgPulledRecordDao pulledRecordDao;

    private int orgId;
    private int orgNumber;

    /**
     * Returns an int of nine or ten digits below two billion, used for org numbers and mobile
     * suffixes.
     */
    private static int random() {
        return ThreadLocalRandom.current().nextInt(100_000_000, 2_000_000_000);
    }

    /** An org (account, master campus row) with one staff account, whose id it returns. */
    private int orgWithStaff(String staffName) {
        // Both org fields are overwritten here, so any later staff() call in the same test
        // attaches to this org.
        orgNumber = random();
        OrgAccount account = new OrgAccount();
        account.setNumber(orgNumber);
        account.setIsDel(0);
        orgAccountDao.save(account);
        orgId = account.getId();
        OrgSubAccount campus = new OrgSubAccount();
        campus.setOrgId(orgId);
        campus.setPid(0);
        campus.setStatus(0);
        campus.setIsdel(0);
        orgSubAccountDao.save(campus);
        return staff(staffName);
    }

    /** One more staff account of the org; its id. */
    private int staff(String staffName) {
        TXCascadeCredential credential = new TXCascadeCredential();
        credential.setName(staffName);
        // 13 followed by the random value gives an eleven- or twelve-digit string.
        credential.setMobile("13" + random());
        credentialDao.save(credential);
        TXCascadeAccount staff = new TXCascadeAccount();
        staff.setOrgId(orgId);
        staff.setCredentialId(credential.getId());
        staff.setAccountType(MsgUserRole.STAFF.getValue());
        staff.setStatus(0);
        staff.setIsdel(0);
        cascadeAccountDao.save(staff);
        return staff.getId();
    }

    /** A form POST to the push or long-connection platform (the app's side, e.g. binding a device). */
    private static String post(String url, String... keyValues) {
        Map<String, String> params = new HashMap<>();
        // Arguments pair up as key then value. An odd count makes the last key read past the array
        // and throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return HttpClientUtils.doPost(url, params);
    }

    @Test
    void aNoticeIsStoredAndDeliveredToEveryOnlineDeviceOfTheAccount() throws Exception {
        int staffId = orgWithStaff("王老师");
        // The platforms identify a user as orgId_staffId. For example, org 5 and staff 9 give 5_9.
        String uid = orgId + "_" + staffId;
        // The account gets one device bound as IOS on the push platform and one session bound as
        // ANDROID on the link platform, so both delivery routes can be checked.
        post(Config.PUSH_PLATFORM_URL + "/device/bind", "user_id", uid, "device_id", "p-" + uid, "device_type", "IOS", "biz_type", "tx:cccr:TX_PUSH");
        post(Config.LINK_PLATFORM_URL + "/session/bind", "user_id", uid, "device_id", "l-" + uid, "device_type", "ANDROID", "biz_type", "tx:cccr:TX_PUSH");

        service.sendNotice((long) orgId, staffId, NoticeMsgContent.createNoticeContent(NoticeType.TO_DO, "backlog_info"));

        List<ConsultMessage> stored = Await.until(() -> messageDao.selectNewOrgRecordList(orgNumber, staffId, 0, 10), l -> !l.isEmpty(), 10);
        assertEquals(1, stored.size());
        assertEquals(MsgType.NOTICE.getValue(), stored.get(0).getMsgType());
        assertEquals(MsgUserRole.STAFF.getValue(), stored.get(0).getReceiverRole());
        // The push record is expected to contain the notice title and a device_type of "2" for the
        // device bound as IOS.
        String pushed = Await.until(() -> post(Config.PUSH_PLATFORM_URL + "/sent", "user_id", uid), s -> s.contains("device_id"), 10);
        assertTrue(pushed.contains(NoticeType.TO_DO.getTitle()) && pushed.contains("\"device_type\":\"2\""), pushed);
        String sent = Await.until(() -> post(Config.LINK_PLATFORM_URL + "/sent", "user_id", uid), s -> s.contains("device_id"), 10);
        // The long-connection record is expected to carry the notice content rather than its
        // title.
        assertTrue(sent.contains(NoticeType.TO_DO.getContent()), sent);
    }

    @Test
    void aNoticeToTheOrgIsStoredAndSentForEachOnlineAccount() throws Exception {
        // The first staff comes with the new org and the second joins it. Each gets its own
        // session so that delivery to each can be checked.
        int[] accounts = {orgWithStaff("孙老师"), staff("周老师")};
        for (int id : accounts) {
            post(Config.LINK_PLATFORM_URL + "/session/bind", "user_id", orgId + "_" + id, "device_id", "n-" + orgId + "-" + id,
                    "device_type", "IOS", "biz_type", "tx:cccr:TX_PUSH");
        }

        // Receiver -1 is expected to reach every online account of the org. Each one should get a
        // stored record and a message on its session.
        service.sendNotice((long) orgId, -1, NoticeMsgContent.createNoticeContent(NoticeType.TO_DO, "backlog_info"));

        for (int id : accounts) {
            assertEquals(1, Await.until(() -> messageDao.selectNewOrgRecordList(orgNumber, id, 0, 10), l -> !l.isEmpty(), 10).size());
            String sent = Await.until(() -> post(Config.LINK_PLATFORM_URL + "/sent", "user_id", orgId + "_" + id), s -> s.contains("device_id"), 10);
            assertTrue(sent.contains(NoticeType.TO_DO.getContent()), sent);
        }
    }

    @Test
    void aNoticeToAnOfflineOrgIsStoredForItsHeadAndPulledByTheApp() throws Exception {
        orgWithStaff("李老师");
        // With receiver 0 and no bound device, the notice is expected to be stored for the HEADER
        // role, which is queried as receiver 0.
        service.sendNotice((long) orgId, 0, NoticeMsgContent.createNoticeContent(NoticeType.CALL, "x"));
        List<ConsultMessage> stored = Await.until(() -> messageDao.selectNewOrgRecordList(orgNumber, 0, 0, 10), l -> !l.isEmpty(), 10);
        assertEquals(MsgUserRole.HEADER.getValue(), stored.get(0).getReceiverRole());

        // A pull by device-1 is expected to return the notice once, with a NOTICE source and a
        // system sender name. The pull should also save the notice's id as that device's cursor
        // under the org number.
        List<MsgResponse> pulled = service.pullMessageList(orgId, null, "device-1", null);
        assertEquals(1, pulled.size());
        assertEquals(MessageSource.NOTICE.getValue(), pulled.get(0).getType());
        assertEquals("系统", pulled.get(0).getUser().getName());
        assertEquals(stored.get(0).getId(), pulledRecordDao.selectPulledRecordByUserId((long) orgNumber, 0, "device-1").getMsgId());
    }

    @Test
    void aSecondPullOfTheDeviceGoesOnFromItsCursor() throws Exception {
        orgWithStaff("陈老师");
        service.sendNotice((long) orgId, 0, NoticeMsgContent.createNoticeContent(NoticeType.CALL, "x"));
        Await.until(() -> messageDao.selectNewOrgRecordList(orgNumber, 0, 0, 10), l -> !l.isEmpty(), 10);
        // The first pull takes the notice and moves the device's cursor past it, so the second
        // pull by the same device comes back empty.
        assertEquals(1, service.pullMessageList(orgId, null, "device-2", null).size());
        assertTrue(service.pullMessageList(orgId, null, "device-2", null).isEmpty());
    }

    @Test
    void aStaffMessageToTheHeadIsStoredAsSentByTheStaffAccount() {
        int staffId = orgWithStaff("赵老师");
        ConsultMessage message = new ConsultMessage();
        message.setMsgType(MsgType.TEXT.getValue());
        message.setConsultType(MessageSource.STAFF_INFO.getValue());
        message.setContent("明天开会");
        // The head is addressed by the org number together with the HEADER role.
        message.setReceiverId(orgNumber);
        message.setReceiverRole(MsgUserRole.HEADER.getValue());
        assertTrue(service.sendStaffMsg(orgId, staffId, message));

        // The sender id and role were never set on the message, so the stored values are expected
        // to come from the arguments of sendStaffMsg.
        ConsultMessage stored = messageDao.selectNewOrgRecordList(orgNumber, 0, 0, 10).get(0);
        assertEquals(staffId, stored.getSenderId());
        assertEquals(MsgUserRole.STAFF.getValue(), stored.getSenderRole());

    }

    @Test
    void oneStaffMessageSentToTwoAccountsIsStoredForEach() {
        int sender = orgWithStaff("吴老师");
        int[] receivers = {staff("郑老师"), staff("冯老师")};
        ConsultMessage message = new ConsultMessage();
        message.setMsgType(MsgType.TEXT.getValue());
        message.setConsultType(MessageSource.STAFF_INFO.getValue());
        message.setContent("请跟进");
        // as 069's follow-up notice does: one message object, receiver after receiver
        for (int id : receivers) {
            // Only the receiver fields change between the two sends. Each receiver is expected to
            // end with exactly one row, so the second send must store a new row rather than
            // overwrite the first.
            message.setReceiverId(id);
            message.setReceiverRole(MsgUserRole.STAFF.getValue());
            assertTrue(service.sendStaffMsg(orgId, sender, message));
        }
        for (int id : receivers) {
            assertEquals(1, messageDao.selectNewOrgRecordList(orgNumber, id, 0, 10).size());
        }
    }

    @Test
    void aClueMessageGoesToTheClueOwnerWhoBecomesItsKefu() throws Exception {
        int staffId = orgWithStaff("钱老师");
        // Binding the staff's session lets the test see the message forwarded to the owner of the
        // clue.
        post(Config.LINK_PLATFORM_URL + "/session/bind", "user_id", orgId + "_" + staffId, "device_id", "c-" + orgId, "device_type", "IOS",
                "biz_type", "tx:cccr:TX_PUSH");
        TxConsultUser clue = new TxConsultUser();
        clue.setOrgId((long) orgId);
        clue.setName("小明");
        clue.setMobile("13900001111");
        clue.setPortrait("http://localhost:18080/img/a.png");
        clue.setIsConsulter(1);
        // The clue belongs to the staff account and has no kefu yet, which is recorded as 0.
        clue.setCascadeId((long) staffId);
        clue.setKefuId(0L);
        clue.setDelStatus(0);
        clue.setCreateTime(new Date());
        consultUserDao.save(clue);
        CommonMsgUser sender = new CommonMsgUser();
        sender.setUserId(clue.getId());
        sender.setMsgUserRole(MsgUserRole.CLUE);
        CommonMsgUser receiver = new CommonMsgUser();
        // The receiver is the org, given by both its id and its number. No staff account is named.
        receiver.setUserId((long) orgId);
        receiver.setNumber((long) orgNumber);
        ConsultMessage message = new ConsultMessage();
        message.setMsgType(MsgType.TEXT.getValue());
        message.setConsultType(MessageSource.ONLINE_IM.getValue());
        message.setContent("请问周末有课吗");

        assertTrue(service.sendConsultMessage(sender, receiver, message));

        // The message is expected under the owner's id, with its text wrapped in a JSON object.
        // The owner is expected to be recorded as the clue's kefu and to receive the text on their
        // session.
        ConsultMessage stored = messageDao.selectNewOrgRecordList(orgNumber, staffId, 0, 10).get(0);
        assertEquals(MsgUserRole.CLUE.getValue(), stored.getSenderRole());
        assertEquals("{\"text\":\"请问周末有课吗\"}", stored.getContent());
        assertEquals(Long.valueOf(staffId), consultUserDao.getById(clue.getId()).getKefuId());
        String sent = Await.until(() -> post(Config.LINK_PLATFORM_URL + "/sent", "user_id", orgId + "_" + staffId), s -> s.contains("device_id"), 10);
        assertTrue(sent.contains("请问周末有课吗"), sent);

        // getUserInfo is expected to resolve names by role: the staff name from the credential and
        // the clue name from the clue row.
        UserResponse staff = service.getUserInfo(orgId, staffId, MsgUserRole.STAFF.getValue());
        assertEquals("钱老师", staff.getName());
        assertEquals("小明", service.getUserInfo(orgId, clue.getId(), MsgUserRole.CLUE.getValue()).getName());
    }
}
