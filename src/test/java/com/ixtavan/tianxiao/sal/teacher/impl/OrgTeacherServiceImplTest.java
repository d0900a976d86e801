/*
 * Drives OrgTeacherService end to end against the database and checks both the returned DTOs and
 * the stored rows. Rows are read back through the DAOs or with raw SQL on the yunying, cdb and tts
 * schemas. Every test works under a random org id with random mobiles, so teachers of other tests
 * or runs do not clash on the mobile rule. The teacher helper builds the request that both
 * saveTeacher and saveTeacherOld take, and an edit is the same request carrying an existing id.
 */
package com.ixtavan.tianxiao.sal.teacher.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixtavan.tianxiao.constant.OrgTeacherStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgTeacherDao;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgTeacher;
import com.ixtavan.tianxiao.dal.user.dao.TeacherDao;
import com.ixtavan.tianxiao.dal.user.dao.TeacherModifiedDao;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.enums.ErpErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.exception.ParameterException;
import com.ixtavan.tianxiao.sal.teacher.api.OrgTeacherService;
import com.ixtavan.tianxiao.sal.teacher.api.TeacherService;
import com.ixtavan.tianxiao.sal.teacher.dto.OrgTeacherInfoDto;
import com.ixtavan.tianxiao.sal.teacher.dto.OrgTeachersDto;
import com.ixtavan.tianxiao.sal.teacher.dto.request.TeacherInfoRequest;
import com.ixtavan.tianxiao.sal.teacher.enums.OrgTeacherSource;
import com.ixtavan.tianxiao.sal.teacher.util.TeacherErrorCode;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Org teachers: added and edited through the main site (stand-in), found by id, list, user and teacher document,
 * removed, restored and deleted, bound to WeChat; the mobile, name and org rules.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class OrgTeacherServiceImplTest {

    @Autowired
    private OrgTeacherService service;
    @Autowired
    private TeacherService teacherService;
    @Autowired
    private OrgTeacherDao orgTeacherDao;
    @Autowired
    private TeacherDao teacherDao;
    @Autowired
    private TeacherModifiedDao teacherModifiedDao;
    @Autowired
    private OrgAccountDao orgAccountDao;
    @Autowired
    private DataSource dataSource;

    /**
     * Random org ids below 2,000,000,000 still fit an int, which the (int) casts for removeTeacher
     * and reUseTeacher rely on; the same range also supplies avatar, course and lesson ids.
     */
    private static long orgId() {
        return ThreadLocalRandom.current().nextLong(100_000_000, 2_000_000_000);
    }

    /**
     * "1" followed by ten digits between 1,000,000,000 and 9,999,999,998 gives an eleven-digit
     * mobile, for example "1" + 3456789012 = 13456789012.
     */
    private static String mobile() {
        return "1" + ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_999_999_999L);
    }

    /**
     * Gender 1 and the remark are checked back as-is; the remark has 26 characters, more than the
     * 20 that saveTeacherOld cuts its short introduction to.
     */
    private static TeacherInfoRequest teacher(String name, String mobile) {
        TeacherInfoRequest request = new TeacherInfoRequest();
        request.setName(name);
        request.setMobile(mobile);
        request.setGender(1);
        request.setAvatar(orgId());
        request.setBirthday(500_000_000_000L);
        request.setRemark("教初二数学, 十年教龄, 擅长几何与函数的启发式教学");
        return request;
    }

    @Test
    void anAddedTeacherIsFoundByIdListUserAndItsDocument() {
        long orgId = orgId();
        String mobile = mobile();
        // The last argument, 7, comes back as the row's orgManagerId.
        OrgTeacherInfoDto saved = service.saveTeacher(orgId, teacher("王老师", mobile), 7L);

        assertEquals("王老师", saved.getName());
        assertEquals(mobile, saved.getMobile());
        assertEquals(Integer.valueOf(1), saved.getGender());
        assertEquals("教初二数学, 十年教龄, 擅长几何与函数的启发式教学", saved.getDescr());
        assertNotNull(saved.getNumber());
        OrgTeacher row = orgTeacherDao.getById(saved.getId());
        assertEquals(saved.getUserId(), row.getUserId());
        // A teacher added this way is stored with the TIANXIAO source type and the SIGNED status.
        assertEquals(Integer.valueOf(OrgTeacherSource.TIANXIAO.getStatus()), row.getType());
        assertEquals(Integer.valueOf(OrgTeacherStatus.SIGNED.getCode()), row.getStatus());
        assertEquals(Long.valueOf(7L), row.getOrgManagerId());

        // The org is fresh, so the first entry of the list is the teacher just added.
        assertEquals(saved.getId(), service.list(orgId, null, 10).get(0).getId());
        assertEquals("王老师", service.queryMapByOrgTeacherIds(orgId, Collections.singletonList(saved.getId()))
                .get(saved.getId()).getName());
        assertEquals(saved.getId(), service.getByUserId(saved.getUserId()).getId());
        // With one teacher in the org, getTeacherIds gives 1.
        assertEquals(1, service.getTeacherIds(orgId));
        // This map is keyed by user id, not by the org teacher id.
        assertEquals("王老师", teacherService.getOrgTeacherMap(orgId, Collections.singletonList(saved.getUserId()))
                .get(saved.getUserId()).getTeacherName());

        TeacherInfoRequest query = new TeacherInfoRequest();
        query.setOrgId(orgId);
        query.setCountType(0);
        // A countType of 0 in the request is expected to come back on the found document.
        List<OrgTeacherInfoDto> docs = service.list(query);
        assertEquals(1, docs.size());
        assertEquals(saved.getId(), docs.get(0).getId());
        // set on the MongoDB document path only, not by the database fallback
        assertEquals(Integer.valueOf(0), docs.get(0).getCountType());
    }

    @Test
    void aTeacherWithoutAnAvatarIsAddedWithTheMobileOnTheMainSite() {
        long orgId = orgId();
        String mobile = mobile();
        TeacherInfoRequest request = teacher("何老师", mobile);
        // Without an avatar, the save still has to create the teacher on the main site.
        request.setAvatar(null);
        OrgTeacherInfoDto saved = service.saveTeacher(orgId, request, 1L);

        // The main site's cdb.teacher row for the new user carries the mobile from the request.
        assertEquals(mobile, new JdbcTemplate(dataSource).queryForObject("select mobile from cdb.teacher where user_id = ?",
                String.class, saved.getUserId()));
    }

    @Test
    void editingKeepsTheTeacherWhileMobileNameAndOrgAreGuarded() {
        long orgId = orgId();
        OrgTeacherInfoDto saved = service.saveTeacher(orgId, teacher("李老师", mobile()), 1L);
        String newMobile = mobile();
        TeacherInfoRequest edit = teacher("李明老师", newMobile);
        // Carrying the saved id makes saveTeacher edit that teacher, so the id and the user id
        // stay while the name and mobile change.
        edit.setId(saved.getId());

        OrgTeacherInfoDto edited = service.saveTeacher(orgId, edit, 1L);
        assertEquals(saved.getId(), edited.getId());
        assertEquals(saved.getUserId(), edited.getUserId());
        assertEquals("李明老师", edited.getName());
        assertEquals(newMobile, edited.getMobile());

        // The edited mobile now belongs to a teacher of this org, so adding another teacher with
        // it fails with MOBILE_DOUBLE.
        BussinessException twice = assertThrows(BussinessException.class,
                () -> service.saveTeacher(orgId, teacher("张老师", newMobile), 1L));
        assertEquals(TeacherErrorCode.MOBILE_DOUBLE, twice.getErrorCode());
        // Editing a teacher under an org it does not belong to is refused with PARAM_ERROR.
        BussinessException otherOrg = assertThrows(BussinessException.class, () -> service.saveTeacher(orgId + 1, edit, 1L));
        assertEquals(CommonErrorCode.PARAM_ERROR, otherOrg.getErrorCode());
        // A sixteen-character name is refused with IllegalArgumentException rather than a
        // BussinessException.
        assertThrows(IllegalArgumentException.class,
                () -> service.saveTeacher(orgId, teacher("一二三四五六七八九十一二三四五六", mobile()), 1L));
    }

    @Test
    void theOldSaveWritesTheProfilesAndTheCdbOrgTeacherItself() {
        long orgId = orgId();
        // saveTeacherOld keeps the remark under getRemark, whereas saveTeacher returns it as
        // getDescr.
        OrgTeacherInfoDto saved = service.saveTeacherOld(orgId, teacher("赵老师", mobile()), 1L);

        assertEquals("赵老师", saved.getName());
        assertEquals("教初二数学, 十年教龄, 擅长几何与函数的启发式教学", saved.getRemark());
        // a remark over 20 characters is cut to 20 and "..." for the short introduction
        assertEquals(saved.getRemark().substring(0, 20) + "...", teacherModifiedDao.getByUserId(saved.getUserId()).getShortIntroduce());
        // The old save also writes exactly one cdb.org_teacher row for the org and user.
        assertEquals(Integer.valueOf(1), new JdbcTemplate(dataSource).queryForObject(
                "select count(*) from cdb.org_teacher where org_id = ? and user_id = ?", Integer.class, orgId,
                saved.getUserId()));
    }

    @Test
    void aTeacherIsPausedRestoredAndDeleted() {
        long orgId = orgId();
        OrgTeacherInfoDto saved = service.saveTeacher(orgId, teacher("孙老师", mobile()), 1L);
        List<Long> ids = Collections.singletonList(saved.getId());

        // removeTeacher sets useStatus to 1 and reUseTeacher sets it back to 0, both without
        // changing the teacher's status.
        service.removeTeacher((int) orgId, ids);
        assertEquals(Integer.valueOf(1), orgTeacherDao.getById(saved.getId()).getUseStatus());
        service.reUseTeacher((int) orgId, ids);
        assertEquals(Integer.valueOf(0), orgTeacherDao.getById(saved.getId()).getUseStatus());

        // del terminates the teacher, stamps a fire time and clears the org id on the main-site
        // teacher record.
        service.del(saved.getId());
        OrgTeacher deleted = orgTeacherDao.getById(saved.getId());
        assertEquals(Integer.valueOf(OrgTeacherStatus.TERMINATED.getCode()), deleted.getStatus());
        assertNotNull(deleted.getFireTime());
        assertNull(teacherDao.getByUserId(saved.getUserId()).getOrgId());
        // A random id that is no teacher's is refused with PARAM_ERROR.
        assertEquals(CommonErrorCode.PARAM_ERROR,
                assertThrows(BussinessException.class, () -> service.del(orgId())).getErrorCode());
    }

    @Test
    void aTeacherWithLessonsIsKeptWhileOneWithoutIsDeleted() {
        long orgId = orgId();
        OrgTeacherInfoDto teaching = service.saveTeacher(orgId, teacher("钱老师", mobile()), 1L);
        OrgTeacherInfoDto idle = service.saveTeacher(orgId, teacher("郑老师", mobile()), 1L);
        // The lesson row names the teacher by user id, not by org teacher id.
        new JdbcTemplate(dataSource).update("insert into tts.org_teacher_lesson (org_id, course_id, lesson_id, teacher_id)"
                + " values (?, ?, ?, ?)", orgId, orgId(), orgId(), teaching.getUserId());

        // A teacher who has a lesson cannot be deleted, and its status stays SIGNED; a teacher
        // without lessons is terminated.
        assertEquals(ErpErrorCode.TEACHER_HAS_CLASS_RECORD,
                assertThrows(BussinessException.class, () -> service.del(teaching.getId())).getErrorCode());
        service.del(idle.getId());
        assertEquals(Integer.valueOf(OrgTeacherStatus.SIGNED.getCode()), orgTeacherDao.getById(teaching.getId()).getStatus());
        assertEquals(Integer.valueOf(OrgTeacherStatus.TERMINATED.getCode()), orgTeacherDao.getById(idle.getId()).getStatus());
    }

    @Test
    void removingAllTeachersAgainLeavesThoseLetGoBefore() {
        long orgId = orgId();
        OrgTeacherInfoDto first = service.saveTeacher(orgId, teacher("冯老师", mobile()), 1L);
        OrgTeacherInfoDto second = service.saveTeacher(orgId, teacher("陈老师", mobile()), 1L);
        JdbcTemplate jdbc = new JdbcTemplate(dataSource);
        // The first teacher is paused and then let go by removeAllTeachers before the second is
        // touched.
        service.removeTeacher((int) orgId, Collections.singletonList(first.getId()));
        service.removeAllTeachers((int) orgId, 1);
        // Pinning the first teacher's fire time to a fixed value lets the check below prove that
        // the second removeAllTeachers leaves it alone.
        jdbc.update("update yunying.org_teachers set fire_time = '2020-01-01 00:00:00' where id = ?", first.getId());

        service.removeTeacher((int) orgId, Collections.singletonList(second.getId()));
        service.removeAllTeachers((int) orgId, 1);
        // The second removeAllTeachers terminates only the teacher paused since the first one.
        assertEquals(Integer.valueOf(OrgTeacherStatus.TERMINATED.getCode()), orgTeacherDao.getById(second.getId()).getStatus());
        assertEquals(Integer.valueOf(1), jdbc.queryForObject("select count(*) from yunying.org_teachers where id = ?"
                + " and fire_time = '2020-01-01 00:00:00'", Integer.class, first.getId()));
    }

    @Test
    void aTeacherIsBoundToWeChatByMobileThenFoundByOpenId() {
        long orgId = orgId();
        String mobile = mobile();
        String openId = "o" + orgId();
        OrgTeacherInfoDto saved = service.saveTeacher(orgId, teacher("周老师", mobile), 1L);

        // The teacher is found by mobile, and the open id is written to its weixin column.
        OrgTeachersDto bound = service.getAndUpdateOrgStudentByMobile(orgId, mobile, "周老师", openId);
        assertEquals(saved.getId(), bound.getTeacherId());
        assertEquals(openId, orgTeacherDao.getById(saved.getId()).getWeixin());
        // The open id alone now finds the teacher; since the teacher has no class, the class name
        // reads 未加班.
        List<OrgTeachersDto> byOpenId = service.getAndUpdateOrgTeacherByOpenId(orgId, openId);
        assertEquals(1, byOpenId.size());
        assertEquals("周老师", byOpenId.get(0).getName());
        assertEquals("未加班", byOpenId.get(0).getClassName());
        // A mobile that no teacher of the org has gives NOT_FOUND.
        assertEquals(CommonErrorCode.NOT_FOUND, assertThrows(BussinessException.class,
                () -> service.getAndUpdateOrgStudentByMobile(orgId, mobile(), "周老师", openId)).getErrorCode());
    }

    @Test
    void theMainAccountsTeacherIsFoundByTheAccountsMobile() {
        OrgAccount account = new OrgAccount();
        account.setNumber((int) orgId());
        account.setMobile(mobile());
        account.setIsDel(0);
        orgAccountDao.save(account);
        // The saved account's id serves as the org id, so the teacher below belongs to this
        // account.
        long orgId = account.getId();
        // The teacher shares the account's mobile, which makes it the main account's teacher.
        OrgTeacherInfoDto saved = service.saveTeacher(orgId, teacher("吴老师", account.getMobile()), 1L);

        // The org number on the teacher row is copied from the account.
        assertEquals(account.getNumber(), orgTeacherDao.getById(saved.getId()).getOrgNumber());
        // A null cascade id returns the user id of the main account's teacher.
        assertEquals(saved.getUserId(), service.getUserIdByCascadeId(orgId, null));
        // A cascade id that no cascade account of the org has raises ParameterException.
        assertThrows(ParameterException.class, () -> service.getUserIdByCascadeId(orgId, Integer.MAX_VALUE - 7));
    }
}
