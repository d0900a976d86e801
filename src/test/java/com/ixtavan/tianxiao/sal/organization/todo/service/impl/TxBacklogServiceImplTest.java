/*
 * Drives TxBacklogService through a Spring Boot context, using rows made on the fly: an org
 * account with a master campus, plus staff cascade accounts with credentials. The first test
 * follows a to-do from creation through detail reads, finishing by a single participant, and
 * deletion. The second runs the reminder pass over a window around a to-do's end time. It checks
 * both the saved task progress and the notice that reaches the creator. The org number lives in a
 * field because org() sets it and the reminder test later needs it for the task name and the
 * message query.
 */
package com.ixtavan.tianxiao.sal.organization.todo.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.Await;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCrontabTaskDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgSubAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeCredentialDao;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgCrontabTaskLog;
import com.ixtavan.tianxiao.dal.org.po.OrgSubAccount;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeAccount;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeCredential;
import com.ixtavan.tianxiao.dal.push.constant.MsgType;
import com.ixtavan.tianxiao.dal.push.constant.MsgUserRole;
import com.ixtavan.tianxiao.dal.push.dao.MessageDao;
import com.ixtavan.tianxiao.dal.push.po.ConsultMessage;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.organization.todo.dto.BacklogDto;
import com.ixtavan.tianxiao.sal.organization.todo.dto.SaveBacklogDto;
import com.ixtavan.tianxiao.sal.organization.todo.service.TxBacklogService;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class TxBacklogServiceImplTest {

    @Autowired
    private TxBacklogService backlogService;
    @Autowired
    private OrgCrontabTaskDao crontabTaskDao;
    @Autowired
    private MessageDao messageDao;
    @Autowired
    private OrgAccountDao orgAccountDao;
    @Autowired
    private OrgSubAccountDao subAccountDao;
    @Autowired
    private TXCascadeAccountDao cascadeAccountDao;
    @Autowired
    private TXCascadeCredentialDao credentialDao;

    /**
     * Set by org() and read afterwards, so each test must call org() before it uses this value.
     */
    private int orgNumber;

    @Test
    void aToDoIsSharedWithItsParticipantsAndFinishedByEachOfThem() throws Exception {
        long orgId = org();
        long creator = staff(orgId, "Creator");
        long participant = staff(orgId, "Helper");
        // The to-do is due in one hour (3,600,000 ms). The helper's id, as a string, is the only
        // participant passed.
        Long backlogId = backlogService.saveOrUpdateBacklog(orgId, creator,
                backlog("call parents", System.currentTimeMillis() + 3_600_000L, String.valueOf(participant)));

        BacklogDto detail = backlogService.getBacklogDetail(orgId, participant, backlogId);
        assertEquals("call parents", detail.getContent());
        assertEquals("Creator", detail.getCreator().getName());
        // Two participants are expected although only one was passed, so the creator is counted
        // among them.
        assertEquals(2, detail.getParticipants().size());

        // Status 1 is expected to mark the to-do finished for the helper alone, while the creator
        // still reads 0. The finish is also expected to add one operation entry.
        backlogService.setBacklogStatus(orgId, participant, backlogId, 1);
        assertEquals(1, backlogService.getBacklogDetail(orgId, participant, backlogId).getFinish());
        assertEquals(0, backlogService.getBacklogDetail(orgId, creator, backlogId).getFinish());
        assertEquals(1, backlogService.getBacklogDetail(orgId, participant, backlogId).getOperations().size());

        backlogService.delBacklog(orgId, creator, backlogId);
        // Deleting the same to-do a second time is expected to fail with BussinessException.
        assertThrows(BussinessException.class, () -> backlogService.delBacklog(orgId, creator, backlogId));
    }

    @Test
    void theReminderRunNoticesUnfinishedParticipantsAndKeepsItsProgress() throws Exception {
        long orgId = org();
        long creator = staff(orgId, "Owner");
        // The end time is ten minutes (600,000 ms) ahead, and no participants are given.
        long end = System.currentTimeMillis() + 600_000L;
        Long backlogId = backlogService.saveOrUpdateBacklog(orgId, creator, backlog("renew contract", end, null));

        // The task name includes the org number, so the progress saved by this run does not mix
        // with that of other runs.
        String taskName = "backlog_remind_" + orgNumber;
        OrgCrontabTaskLog taskLog = new OrgCrontabTaskLog();
        taskLog.setTaskName(taskName);
        taskLog.setExecuteTime(new Date());
        // The window runs from one minute before the end to two seconds after it, so the to-do
        // falls inside it.
        backlogService.remind(new Date(end - 60_000L), new Date(end + 2_000L), taskLog, true);

        // The task log is expected to hold the id of the to-do that was handled as its value.
        assertEquals(backlogId, crontabTaskDao.getTaskLog(taskName).getValue());
        // The notice is stored asynchronously, so the creator's messages are polled through Await,
        // with a limit of 10, until the list is not empty.
        List<ConsultMessage> notices = Await.until(() -> messageDao.selectNewOrgRecordList(orgNumber, (int) creator, 0, 10),
                l -> !l.isEmpty(), 10);
        assertEquals(1, notices.size());
        assertEquals(MsgType.NOTICE.getValue(), notices.get(0).getMsgType());
        assertTrue(notices.get(0).getContent().contains("renew contract"));
    }

    /** A to-do ending at end, reminded on time. */
    private static SaveBacklogDto backlog(String content, long end, String participants) {
        SaveBacklogDto dto = new SaveBacklogDto();
        dto.setContent(content);
        dto.setEndTime(end);
        dto.setRemindType(1);
        dto.setParticipants(participants);
        return dto;
    }

    private long org() {
        // Overwrites the field, so any code after this call sees the new org's number.
        orgNumber = ThreadLocalRandom.current().nextInt(100_000_000, 2_000_000_000);
        OrgAccount account = new OrgAccount();
        account.setNumber(orgNumber);
        account.setIsDel(0);
        orgAccountDao.save(account);
        OrgSubAccount campus = new OrgSubAccount();
        campus.setOrgId(account.getId());
        campus.setPid(0);
        campus.setIsdel(0);
        subAccountDao.save(campus);
        return account.getId();
    }

    private long staff(long orgId, String name) {
        TXCascadeCredential credential = new TXCascadeCredential();
        credential.setName(name);
        // 18 followed by nine random digits gives an eleven-digit mobile number.
        credential.setMobile("18" + ThreadLocalRandom.current().nextInt(100_000_000, 999_999_999));
        credentialDao.save(credential);
        TXCascadeAccount account = new TXCascadeAccount();
        account.setOrgId((int) orgId);
        account.setCredentialId(credential.getId());
        account.setAccountType(MsgUserRole.STAFF.getValue());
        account.setStatus(0);
        account.setIsdel(0);
        cascadeAccountDao.save(account);
        return account.getId();
    }
}
