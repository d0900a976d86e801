/*
 * Checks DAOs for the people and campus structure of an org: teachers, cascade accounts and their
 * credentials, master and slave campuses, and course purchases. Each test saves a few rows under
 * random ids, runs the DAO calls and compares the ids or counts returned. Two checks read the
 * database directly through `JdbcTemplate`, or rely on rows the DAO hides, to show what a write
 * left behind. The helpers `teacher`, `campus` and `purchase` fill the fields these queries filter
 * on.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ixtavan.tianxiao.dal.org.constant.CampusAccountType;
import com.ixtavan.tianxiao.dal.org.dao.CoursePurchaseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgSubAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgTeacherDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeCredentialDao;
import com.ixtavan.tianxiao.dal.org.po.CoursePurchase;
import com.ixtavan.tianxiao.dal.org.po.OrgSubAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgTeacher;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeAccount;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeCredential;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class OrgPeopleDaoImplTest {

    @Autowired
    private OrgTeacherDao teacherDao;
    @Autowired
    private TXCascadeAccountDao cascadeAccountDao;
    @Autowired
    private TXCascadeCredentialDao credentialDao;
    @Autowired
    private OrgSubAccountDao subAccountDao;
    @Autowired
    private CoursePurchaseDao purchaseDao;
    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    void teachersPageByLastIdAndUseStatus() {
        // Teacher user ids are derived from `orgId` (+1, +2, +3), so they are unique to this run
        // as well.
        long orgId = ThreadLocalRandom.current().nextLong(100_000_000L, 2_000_000_000L);
        // Use status 0 for `inUse` and `third`, 1 for `paused`. The paused-list check below shows
        // the DAO treats 1 as paused.
        OrgTeacher inUse = teacher(orgId, orgId + 1, 0);
        OrgTeacher paused = teacher(orgId, orgId + 2, 1);
        OrgTeacher third = teacher(orgId, orgId + 3, 0);

        // Paging from `paused`'s id, only `third` is expected back: it is the one teacher saved
        // after `paused`.
        assertEquals(Collections.singletonList(third.getId()),
                ids(teacherDao.listByLastId(orgId, paused.getId(), 10, true, 1)));
        assertEquals(Collections.singletonList(paused.getId()),
                ids(teacherDao.getPausedOrgTeacherListByOrgIds(Collections.singletonList(orgId))));
        // The map is keyed by user id. `orgId + 9` has no teacher, yet asking for it must not
        // disturb the entry for `orgId + 1`.
        assertEquals(inUse.getId(), teacherDao.getMapByIds(orgId, Arrays.asList(orgId + 1, orgId + 9)).get(orgId + 1).getId());

        teacherDao.saveCdbOrgTeacher(orgId + 1, 77L, orgId);
        // A second identical call; the count of 1 below shows the write does not add a duplicate
        // row in `cdb.org_teacher`.
        teacherDao.saveCdbOrgTeacher(orgId + 1, 77L, orgId);
        assertEquals(Integer.valueOf(1), jdbcTemplate.queryForObject(
                "select count(*) from cdb.org_teacher where org_id = ? and user_id = ?", Integer.class, orgId, orgId + 1));
    }

    @Test
    void credentialNamesGoThroughTheCascadeAccounts() {
        int orgId = ThreadLocalRandom.current().nextInt(100_000_000, 2_000_000_000);
        TXCascadeCredential credential = new TXCascadeCredential();
        credential.setMobile("13" + orgId);
        // The credential carries the name and mobile; the cascade account only points at it by
        // `credentialId`.
        credential.setName("Li Lei");
        credentialDao.save(credential);
        TXCascadeAccount account = new TXCascadeAccount();
        account.setOrgId(orgId);
        account.setCredentialId(credential.getId());
        account.setAccountType(CampusAccountType.STAFF.getCode());
        account.setStatus(0);
        account.setIsdel(0);
        cascadeAccountDao.save(account);

        // The name is reached from the cascade account's id, through its credential id.
        assertEquals("Li Lei", credentialDao.getTxCascadCredentialNameByCascdeId(account.getId()));
        assertEquals("13" + orgId, credentialDao.getTxCascadeNameAndAvatar(Collections.singletonList(account.getId()))
                .get(account.getId()).getMobile());
        assertEquals(credential.getId(), credentialDao.getByMobile("13" + orgId).getId());
        // An id with no account yields null rather than an exception.
        assertNull(credentialDao.getTxCascadCredentialNameByCascdeId(-1));
    }

    @Test
    void masterCampusOfASlaveIsItsParent() {
        int master = ThreadLocalRandom.current().nextInt(100_000_000, 2_000_000_000);
        // Pid 0 marks a master campus; the other two name `master` as their pid, so they are its
        // slaves.
        campus(master, 0);
        campus(master + 1, master);
        campus(master + 2, master);

        // For a slave the master is its parent; the next line shows a master is its own master.
        assertEquals(Integer.valueOf(master), subAccountDao.getMasterByOrgId(master + 2).getOrgId());
        assertEquals(Integer.valueOf(master), subAccountDao.getMasterByOrgId(master).getOrgId());
        assertEquals(2, subAccountDao.getSlavesByMasterOrgId(master, null).size());
        // The delete is soft. The slave list drops from 2 to 1, but the row can still be read with
        // `isdel` 1 when deletion is ignored.
        subAccountDao.deleteByOrgid(master + 1);
        assertEquals(1, subAccountDao.getSlavesByMasterOrgId(master, null).size());
        assertEquals(Integer.valueOf(1), subAccountDao.getByOrgIdIgnoreDelStatus(master + 1).getIsdel());
    }

    @Test
    void purchasesAreFoundByTheirOwnOrTheirParentPurchase() {
        long purchaseId = ThreadLocalRandom.current().nextLong(100_000_000L, 2_000_000_000L);
        // `whole` has no parent and course 0. `split` has `whole`'s purchase id as its parent and
        // course 5.
        CoursePurchase whole = purchase(purchaseId, 0L, 0L);
        CoursePurchase split = purchase(purchaseId + 1, purchaseId, 5L);

        assertEquals(whole.getId(), purchaseDao.getByPurcahseIdCourse(purchaseId, 0L).getId());
        // Looking up by `whole`'s purchase id with course 5 finds `split`, so the search also
        // matches on the parent purchase id.
        assertEquals(split.getId(), purchaseDao.getByPurcahseIdCourse(purchaseId, 5L).getId());
        // Both rows come back for the one purchase id: `whole` by its own id, `split` by its
        // parent.
        assertEquals(2, purchaseDao.getByPurcahseIds(Collections.singletonList(purchaseId)).size());
        // Starts from `whole`'s row id with a limit of 10 and filters on `purchaseId + 1`, which
        // is `split`'s purchase id and org id; one row is expected.
        assertEquals(1, purchaseDao.getCousePurchaseListByMinId(whole.getId(), null, 10, null, purchaseId + 1, null).size());
    }

    private OrgTeacher teacher(long orgId, long userId, int useStatus) {
        OrgTeacher teacher = new OrgTeacher();
        teacher.setOrgId(orgId);
        teacher.setUserId(userId);
        // Every test teacher gets status 1; only the use status varies between them.
        teacher.setStatus(1);
        teacher.setUseStatus(useStatus);
        teacherDao.save(teacher);
        return teacher;
    }

    private void campus(int orgId, int pid) {
        OrgSubAccount campus = new OrgSubAccount();
        campus.setOrgId(orgId);
        campus.setPid(pid);
        campus.setIsdel(0);
        subAccountDao.save(campus);
    }

    private CoursePurchase purchase(long purchaseId, long parentId, long courseId) {
        CoursePurchase purchase = new CoursePurchase();
        purchase.setPurchaseId(purchaseId);
        purchase.setParentPurchaseId(parentId);
        purchase.setCourseId(courseId);
        // The org id reuses the purchase id, which is random per run, so purchase rows from
        // different runs do not share an org.
        purchase.setOrgId(purchaseId);
        purchaseDao.save(purchase);
        return purchase;
    }

    /**
     * Turns teachers into their ids, in list order, so results compare directly against expected
     * id lists.
     */
    private static java.util.List<Long> ids(java.util.List<OrgTeacher> teachers) {
        java.util.List<Long> ids = new java.util.ArrayList<>();
        for (OrgTeacher teacher : teachers) {
            ids.add(teacher.getId());
        }
        return ids;
    }
}
