/*
 * Integration tests that start the whole Spring application on a random port. They call the org
 * account, org info, org teacher and soft-delete filter services against rows each test writes
 * itself through the DAOs. Every fixture uses random ids from intId, so tests can share a database
 * that already holds data without reading each other's rows. Later steps read ids back after save
 * (credential.getId(), staff.getId(), classLesson.getId()), so the tests rely on save filling in
 * the generated key. The helpers teacher, orgTeacher and lesson each persist a fixture and return
 * or link it for the assertions.
 */
package com.ixtavan.tianxiao.sal.common.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgTeacherDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgTeacherLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.TXAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeCredentialDao;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgClassLesson;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.org.po.OrgTeacher;
import com.ixtavan.tianxiao.dal.org.po.OrgTeacherLesson;
import com.ixtavan.tianxiao.dal.org.po.TXAccount;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeAccount;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeCredential;
import com.ixtavan.tianxiao.dal.storage.dao.StorageDao;
import com.ixtavan.tianxiao.dal.storage.po.Storage;
import com.ixtavan.tianxiao.dal.user.dao.TeacherDao;
import com.ixtavan.tianxiao.dal.user.po.Teacher;
import com.ixtavan.tianxiao.sal.common.api.AccountApiService;
import com.ixtavan.tianxiao.sal.common.api.FilterSoftDelTeacherService;
import com.ixtavan.tianxiao.sal.common.api.OrgTeacherApiService;
import com.ixtavan.tianxiao.sal.common.api.OrganizationInfoAPIService;
import com.ixtavan.tianxiao.util.TwoTuple;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Org accounts, org lookups and the org's teachers (names, pictures, soft deleted ones, lessons).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class OrgApiServicesTest {

    @Autowired
    private AccountApiService accountApiService;
    @Autowired
    private OrganizationInfoAPIService organizationInfoAPIService;
    @Autowired
    private OrgTeacherApiService orgTeacherApiService;
    @Autowired
    private FilterSoftDelTeacherService filterService;
    @Autowired
    private OrgInfoDao orgInfoDao;
    @Autowired
    private OrgAccountDao orgAccountDao;
    @Autowired
    private TXAccountDao txAccountDao;
    @Autowired
    private TXCascadeAccountDao cascadeAccountDao;
    @Autowired
    private TXCascadeCredentialDao credentialDao;
    @Autowired
    private TeacherDao teacherDao;
    @Autowired
    private StorageDao storageDao;
    @Autowired
    private OrgTeacherDao orgTeacherDao;
    @Autowired
    private OrgTeacherLessonDao teacherLessonDao;
    @Autowired
    private OrgClassLessonDao classLessonDao;

    /**
     * Picks a value in [100,000,000, 2,000,000,000). It stays below Integer.MAX_VALUE, so callers
     * can widen it to long or narrow an org id back to int without losing anything. Random ids
     * keep the tests apart, though a clash with an existing row is not ruled out.
     */
    private static int intId() {
        return ThreadLocalRandom.current().nextInt(100_000_000, 2_000_000_000);
    }

    /**
     * getAccountName treats account id 0 as the org's main account and answers with the OrgInfo
     * contacts. A cascade account id answers with the name on that account's credential.
     */
    @Test
    void theMainAccountIsNamedByTheOrgsContactAndStaffByTheirCredential() {
        int orgId = intId();
        OrgInfo info = new OrgInfo();
        info.setOrgId(orgId);
        info.setContacts("钱校长");
        orgInfoDao.save(info);
        TXCascadeCredential credential = new TXCascadeCredential();
        credential.setName("孙老师");
        credential.setAvatar("http://img/sun.png");
        credentialDao.save(credential);
        TXCascadeAccount staff = new TXCascadeAccount();
        staff.setOrgId(orgId);
        staff.setCredentialId(credential.getId());
        // Both account rows are stored with isdel 0, the not-deleted value, so the lookups below
        // see them.
        staff.setIsdel(0);
        cascadeAccountDao.save(staff);
        // This TXAccount row is what the getAllTxOrgIds check at the end expects to find for
        // orgId.
        TXAccount txAccount = new TXAccount();
        txAccount.setOrgId(orgId);
        txAccount.setIsdel(0);
        txAccountDao.save(txAccount);

        assertEquals("钱校长", accountApiService.getAccountName((long) orgId, 0L));
        assertEquals("孙老师", accountApiService.getAccountName((long) orgId, staff.getId().longValue()));
        // A fresh random id stands for a staff account that does not exist in the org, and the
        // name comes back null.
        assertNull(accountApiService.getAccountName((long) orgId, (long) intId()));
        assertEquals("http://img/sun.png", accountApiService.getCascadeAvatar(staff.getId()));
        assertTrue(accountApiService.getAllTxOrgIds().contains(orgId));
        // The result of getOrgInfoMap is keyed by org id, so it is read back with the same int id
        // that was saved.
        assertEquals("钱校长", organizationInfoAPIService.getOrgInfoMap(Arrays.asList(orgId)).get(orgId).getContacts());
    }

    /**
     * The same account is found by its primary key, passed as the org id, and by its number. Each
     * lookup is checked against the other field of the saved row.
     */
    @Test
    void orgAccountsAreFoundByIdAndByNumber() {
        OrgAccount account = new OrgAccount();
        account.setNumber(intId());
        // The mobile is "1" followed by a nine or ten digit random number.
        account.setMobile("1" + intId());
        orgAccountDao.save(account);
        assertEquals(account.getNumber(), organizationInfoAPIService.findOrgAccountWithOrgId(account.getId().longValue())
            .getNumber());
        assertEquals(account.getId(), organizationInfoAPIService.findOrgAccountWithOrgNumber(account.getNumber().longValue())
            .getId());
    }

    /**
     * The name falls back to the nickname when the real name is null. The avatar is a URL built
     * from the Storage row, or null when the teacher has no storage id.
     */
    @Test
    void teacherNamesAndPicturesComeFromTheirProfiles() {
        // The expected URL ending "/tf_ts.jpg" is built as fid + "_" + sn + "." + mimetype from
        // these three values.
        Storage storage = new Storage();
        storage.setFid("tf");
        storage.setSn("ts");
        storage.setMimetype("jpg");
        storageDao.save(storage);
        Teacher withPicture = teacher("周老师", null, storage.getId());
        Teacher nickOnly = teacher(null, "小吴", null);

        Map<Long, TwoTuple<String, String>> map = orgTeacherApiService.getNameAndAvatarByUserIds(1L,
            Arrays.asList(withPicture.getUserId(), nickOnly.getUserId()));
        assertEquals("周老师", map.get(withPicture.getUserId()).getFirst());
        assertTrue(map.get(withPicture.getUserId()).getSecond().endsWith("/tf_ts.jpg"));
        assertEquals("小吴", map.get(nickOnly.getUserId()).getFirst());
        assertNull(map.get(nickOnly.getUserId()).getSecond());
    }

    /**
     * Saves a Teacher under a random user id with the given names and avatar storage id, and the
     * current time as its creation time.
     */
    private Teacher teacher(String realName, String nickName, Long avatar) {
        Teacher teacher = new Teacher();
        teacher.setUserId((long) intId());
        teacher.setRealName(realName);
        teacher.setNickName(nickName);
        teacher.setAvatar(avatar);
        teacher.setCreatedAt(new Date());
        teacherDao.save(teacher);
        return teacher;
    }

    /**
     * In the fixture, the org teacher with status 1 is kept and the one with status 2 is dropped
     * by the filter. hasClassRecord answers per org teacher id.
     */
    @Test
    void teachersTheOrgLetGoAreLeftOutAndLessonsTellWhoHasTaught() {
        long orgId = intId();
        OrgTeacher kept = orgTeacher(orgId, 1);
        OrgTeacher gone = orgTeacher(orgId, 2);
        long unknown = intId();
        // The filter changes the list in place, so the ids go into a mutable ArrayList. A user id
        // with no org teacher row at all stays in the list; only the status 2 teacher is removed.
        List<Long> userIds = new ArrayList<>(Arrays.asList(kept.getUserId(), gone.getUserId(), unknown));
        filterService.filterOrgCourseTeacherWithUserIds(orgId, userIds);
        assertEquals(Arrays.asList(kept.getUserId(), unknown), userIds);

        // lessons are by user id, asked about and answered by org teacher id
        lesson(orgId, kept.getUserId(), -1);
        // The kept teacher's lesson started a day ago and the other one starts tomorrow. So both
        // count as having a lesson, but only the kept one has a lesson that has already started.
        lesson(orgId, gone.getUserId(), 1);
        // Narrowing orgId to int loses nothing, because intId stays below Integer.MAX_VALUE.
        Map<Long, Boolean> any = filterService.hasClassRecord((int) orgId, Arrays.asList(kept.getId(), gone.getId(), unknown));
        assertTrue(any.get(kept.getId()) && any.get(gone.getId()));
        assertFalse(any.get(unknown));
        // With the extra true argument, only lessons already started count. The teacher whose only
        // lesson is tomorrow flips to false.
        Map<Long, Boolean> started = filterService.hasClassRecord((int) orgId, Arrays.asList(kept.getId(), gone.getId()), true);
        assertTrue(started.get(kept.getId()));
        assertFalse(started.get(gone.getId()));
    }

    /**
     * Saves an org teacher in the given org under a random user id, with the given status and
     * useStatus 0.
     */
    private OrgTeacher orgTeacher(long orgId, int status) {
        OrgTeacher teacher = new OrgTeacher();
        teacher.setOrgId(orgId);
        teacher.setUserId((long) intId());
        teacher.setStatus(status);
        teacher.setUseStatus(0);
        orgTeacherDao.save(teacher);
        return teacher;
    }

    /** A lesson of the teacher starting the given days from now. */
    private void lesson(long orgId, long teacherId, int days) {
        // The start is now plus days × 86,400,000 ms, so -1 gives exactly one day ago. The end is
        // one hour (3,600,000 ms) later.
        OrgClassLesson classLesson = new OrgClassLesson();
        classLesson.setOrgId(orgId);
        classLesson.setCourseId((long) intId());
        classLesson.setStartTime(new Date(System.currentTimeMillis() + days * 86_400_000L));
        classLesson.setEndTime(new Date(System.currentTimeMillis() + days * 86_400_000L + 3_600_000L));
        classLesson.setDelStatus(0);
        classLessonDao.save(classLesson);
        // The teacher lesson row points at the class lesson by its generated id and repeats its
        // org and course ids.
        OrgTeacherLesson teacherLesson = new OrgTeacherLesson();
        teacherLesson.setOrgId(orgId);
        teacherLesson.setCourseId(classLesson.getCourseId());
        teacherLesson.setLessonId(classLesson.getId());
        teacherLesson.setTeacherId(teacherId);
        teacherLesson.setDelStatus(0);
        teacherLessonDao.save(teacherLesson);
    }
}
