/*
 * Tests the consult-user (clue) service and the student-comment service that builds a clue's
 * timeline. The scenarios are: saving by mobile and merging into an existing clue, a locked
 * update, portrait lookup from WeChat fans and student avatars, and system comments written for
 * calls, assignment, release and backlog items. Fixtures are saved through the DAOs with random
 * ids. The comments() helper reads back the timeline that the comment service wrote.
 */
package com.ixtavan.tianxiao.sal.common.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.dal.callservice.po.OrgPushCallInfo;
import com.ixtavan.tianxiao.dal.org.dao.OrgStorageDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeCredentialDao;
import com.ixtavan.tianxiao.dal.org.po.OrgStorage;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeAccount;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeCredential;
import com.ixtavan.tianxiao.dal.roster.dao.TxConsultUserDao;
import com.ixtavan.tianxiao.dal.roster.dao.TxStudentCommentDao;
import com.ixtavan.tianxiao.dal.roster.po.TxConsultUser;
import com.ixtavan.tianxiao.dal.roster.po.TxStudentComment;
import com.ixtavan.tianxiao.dal.todo.po.TxBacklog;
import com.ixtavan.tianxiao.dal.todo.po.TxbacklogParticipant;
import com.ixtavan.tianxiao.dal.wechat.dao.FansDao;
import com.ixtavan.tianxiao.dal.wechat.po.Fans;
import com.ixtavan.tianxiao.sal.common.api.ConsulterAPIService;
import com.ixtavan.tianxiao.sal.common.api.OrgStudentApiService;
import com.ixtavan.tianxiao.sal.common.api.RedisDefaultService;
import com.ixtavan.tianxiao.sal.common.api.TXStudentCommentAPIService;
import com.ixtavan.tianxiao.sal.common.constant.DBOperation;
import com.ixtavan.tianxiao.sal.common.dto.DBResultDto;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Consult users (clues), their pictures and their timeline of system comments.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ConsulterAPIServiceImplTest {

    @Autowired
    private ConsulterAPIService consulterAPIService;
    @Autowired
    private TXStudentCommentAPIService commentAPIService;
    @Autowired
    private OrgStudentApiService orgStudentApiService;
    @Autowired
    private RedisDefaultService redisDefaultService;
    @Autowired
    private TxConsultUserDao consultUserDao;
    @Autowired
    private TxStudentCommentDao commentDao;
    @Autowired
    private FansDao fansDao;
    @Autowired
    private OrgStorageDao orgStorageDao;
    @Autowired
    private OrgStudentDao orgStudentDao;
    @Autowired
    private TXCascadeAccountDao cascadeAccountDao;
    @Autowired
    private TXCascadeCredentialDao credentialDao;

    /**
     * Random 10-digit long in [1,000,000,000, 9,000,000,000). It is used for ids and, prefixed
     * with "1", as 11-digit mobiles.
     */
    private static long id() {
        return ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
    }

    /**
     * Unsaved clue carrying only org, mobile and name. The mobile or name can be null.
     */
    private static TxConsultUser consultUser(long orgId, String mobile, String name) {
        TxConsultUser user = new TxConsultUser();
        user.setOrgId(orgId);
        user.setMobile(mobile);
        user.setName(name);
        return user;
    }

    /**
     * Reads the clue's comments with the fixed third argument 1 that every test here uses.
     */
    private List<TxStudentComment> comments(long orgId, long consultUserId) {
        return commentDao.getComments(orgId, consultUserId, 1);
    }

    @Test
    void savingByMobileInsertsOnceThenFillsOnlyWhatTheClueLacks() {
        long orgId = id();
        String mobile = "1" + id();
        // The first save for a new org and mobile inserts a row.
        DBResultDto<TxConsultUser> first = consulterAPIService.saveOrUpdateByMobile(consultUser(orgId, mobile, "张三"));
        assertEquals(DBOperation.INSERT, first.getOperation());

        TxConsultUser again = consultUser(orgId, mobile, "访客");
        again.setSchool("一中");
        // A second save with the same org and mobile updates the first row. The name it already
        // had is kept, and the empty school field is filled in.
        DBResultDto<TxConsultUser> second = consulterAPIService.saveOrUpdateByMobile(again);
        assertEquals(DBOperation.UPDATE, second.getOperation());
        TxConsultUser stored = consultUserDao.getById(first.getData().getId());
        assertEquals(second.getData().getId(), stored.getId());
        assertEquals("张三", stored.getName());
        assertEquals("一中", stored.getSchool());
        // Only one clue exists for the mobile afterwards, so the second save did not add a
        // duplicate.
        assertEquals(1, consultUserDao.lookByMobile(orgId, mobile).size());
    }

    @Test
    void aLockedUpdateWritesAndReleasesItsLock() {
        TxConsultUser user = consultUser(id(), "1" + id(), "李四");
        consulterAPIService.saveConsultUser(user);
        user.setName("李四四");
        // The second argument asks for the locked update. Afterwards the name is written and the
        // lock key, LOCK_KEY formatted with the clue id, no longer exists.
        consulterAPIService.updateConsultUser(user, true);
        assertEquals("李四四", consultUserDao.getById(user.getId()).getName());
        assertFalse(redisDefaultService.exist(String.format(ConsulterAPIServiceImpl.LOCK_KEY, user.getId())));
    }

    @Test
    void picturesComeFromTheWechatFanThenTheStudentsStoredAvatar() {
        long orgId = id();
        String openId = "o" + id();
        Fans fans = new Fans();
        fans.setOpenId(openId);
        fans.setHeadImgUrl("http://img/head.png");
        fans.setSubscribe(1);
        fansDao.save(fans);
        OrgStorage storage = new OrgStorage();
        storage.setFid("f1");
        storage.setSn("s1");
        storage.setMimeType(2);
        // The test expects this storage row, with fid f1, sn s1 and mime type 2, to yield a URL
        // ending in "/f1_s1.png".
        orgStorageDao.save(storage);
        OrgStudent student = new OrgStudent();
        student.setOrgId(orgId);
        student.setUserId(id());
        student.setName("学生");
        // The student's avatar field holds the storage row id.
        student.setAvatar(storage.getId().longValue());
        student.setDelStatus(0);
        orgStudentDao.save(student);
        // Has only an id and no avatar, so it falls back to DEFAULT_STUDENT_AVATAR.
        OrgStudent plain = new OrgStudent();
        plain.setId(id());

        Map<Long, String> avatars = orgStudentApiService.batchGetStudentAvatarUrl(Arrays.asList(student, plain));
        assertTrue(avatars.get(student.getId()).endsWith("/f1_s1.png"));
        assertEquals(OrgStudentApiServiceImpl.DEFAULT_STUDENT_AVATAR, avatars.get(plain.getId()));

        // A clue with only a WeChat open id takes that fan's head image.
        TxConsultUser fan = consultUser(orgId, null, "粉丝");
        fan.setWeixinOpenId(openId);
        // A clue linked by student id takes the same avatar URL that batchGetStudentAvatarUrl
        // returned for the student.
        TxConsultUser linked = consultUser(orgId, null, "学员");
        linked.setStudentId(student.getId());
        consulterAPIService.batchSetConsultAvatarUrl(Arrays.asList(fan, linked));
        assertEquals("http://img/head.png", fan.getPortrait());
        assertEquals(avatars.get(student.getId()), linked.getPortrait());
    }

    @Test
    void clueEventsBecomeSystemCommentsOfTheClue() {
        long orgId = id();
        // The clue has no name, and the expected call comment shows it as 访客.
        TxConsultUser user = consultUser(orgId, "1" + id(), null);
        consulterAPIService.saveConsultUser(user);
        OrgPushCallInfo call = new OrgPushCallInfo();
        call.setId(id());
        // Call status 1, storage id 77 and 30 seconds of talk. The storage id and duration come
        // back as the comment's soundId and seconds.
        call.setStatus(1);
        call.setStorageId(77L);
        call.setDuringTime(30);
        commentAPIService.saveByOrgCall400(user, call, true);
        commentAPIService.saveByConsultUserAssign(user, "王老师");
        commentAPIService.batchSaveByRelease(Arrays.asList(user.getId()));

        List<TxStudentComment> comments = comments(orgId, user.getId());
        // The three events, a 400 call, an assignment and a release, each add one comment, and
        // every one is marked as a system comment.
        assertEquals(3, comments.size());
        TxStudentComment callComment = comments.stream().filter(c -> "系统添加了客户: 访客\n".equals(c.getContent()))
            .findFirst().get();
        assertEquals(77L, callComment.getSoundId().longValue());
        assertEquals(30, callComment.getSeconds().intValue());
        assertTrue(comments.stream().allMatch(c -> c.getIsSystem() == 1));
        assertTrue(comments.stream().anyMatch(c -> c.getContent().contains("王老师")));
    }

    @Test
    void aBacklogCommentNamesItsParticipants() {
        long orgId = id();
        TXCascadeCredential credential = new TXCascadeCredential();
        credential.setName("赵助教");
        credential.setMobile("1" + id());
        credentialDao.save(credential);
        TXCascadeAccount account = new TXCascadeAccount();
        // The cascade account keeps its org id as an int, so the 10-digit id is reduced modulo
        // 1,000,000,000. For example, 4,123,456,789 becomes 123,456,789.
        account.setOrgId((int) (orgId % 1_000_000_000L));
        account.setCredentialId(credential.getId());
        account.setIsdel(0);
        cascadeAccountDao.save(account);
        TxBacklog backlog = new TxBacklog();
        backlog.setOrgId(orgId);
        backlog.setConsultUserId(id());
        backlog.setContent("回访");
        backlog.setRemindTime(new Date());
        TxbacklogParticipant participant = new TxbacklogParticipant();
        // The participant is named only by cascade account id. Its display name is resolved
        // through the account's credential.
        participant.setCascadeId(account.getId().longValue());

        // The first argument is null. The comment text is built from the backlog content and the
        // participant names.
        commentAPIService.saveByBacklogAdd(null, backlog, Arrays.asList(participant));
        // The backlog's clue has no other comments, so get(0) is the backlog comment.
        TxStudentComment comment = comments(orgId, backlog.getConsultUserId()).get(0);
        assertTrue(comment.getContent().startsWith("添加了待办: 回访"));
        assertTrue(comment.getContent().contains("赵助教"));
    }
}
