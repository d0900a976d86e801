/*
 * Exercises three common services against live Redis, MySQL and MongoDB through the Spring
 * context. The first is the Redis wrapper's value, hash, lock and expiry calls. The second is the
 * consult-user/student sync service, whose work finishes off the calling thread and is polled with
 * Await. The third is the teacher document service, which backs documents up in a MongoDB
 * collection and removes them per org. Random keys and ids keep the tests apart in these shared
 * stores.
 */
package com.ixtavan.tianxiao.sal.common.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableMap;
import com.ixtavan.tianxiao.Await;
import com.ixtavan.tianxiao.dal.activity.mongo.MongoDBOperator;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgTeacherDao;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.org.po.OrgTeacher;
import com.ixtavan.tianxiao.dal.roster.dao.TxConsultUserDao;
import com.ixtavan.tianxiao.dal.roster.po.TxConsultUser;
import com.ixtavan.tianxiao.dal.solr.dto.OrgTeacherDocument;
import com.ixtavan.tianxiao.dal.user.dao.TeacherDao;
import com.ixtavan.tianxiao.dal.user.po.Teacher;
import com.ixtavan.tianxiao.sal.common.api.ConsultUserStudentSynchService;
import com.ixtavan.tianxiao.sal.common.api.ConsulterAPIService;
import com.ixtavan.tianxiao.sal.common.api.OrgTeacherForSolrService;
import com.ixtavan.tianxiao.sal.common.api.RedisDefaultService;
import com.ixtavan.tianxiao.sal.common.enums.CustomType;
import com.mongodb.MongoException;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The Redis helper, the consult user / student sync pool and the teacher documents kept in MongoDB.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class CommonInfraTest {

    @Autowired
    private RedisDefaultService redisDefaultService;
    @Autowired
    private ConsultUserStudentSynchService synchService;
    @Autowired
    private ConsulterAPIService consulterAPIService;
    @Autowired
    private OrgTeacherForSolrService teacherDocumentService;
    @Autowired
    private TxConsultUserDao consultUserDao;
    @Autowired
    private OrgStudentDao orgStudentDao;
    @Autowired
    private OrgTeacherDao orgTeacherDao;
    @Autowired
    private TeacherDao teacherDao;
    @Autowired
    private MongoDBOperator mongoDBOperator;

    /**
     * Random long in [100,000,000, 2,000,000,000), used for org and user ids, Redis keys and,
     * prefixed with "1", mobiles.
     */
    private static long id() {
        return ThreadLocalRandom.current().nextLong(100_000_000L, 2_000_000_000L);
    }

    @Test
    void redisValuesHashesAndTheLock() {
        // A random key so that concurrent runs do not share Redis entries.
        String key = "test_" + id();
        redisDefaultService.set(key, "v".getBytes(StandardCharsets.UTF_8));
        assertEquals("v", redisDefaultService.getStr(key));
        redisDefaultService.hSet(key + "_h", "f", "hv".getBytes(StandardCharsets.UTF_8));
        assertEquals("hv", redisDefaultService.hGet(key + "_h", "f"));
        redisDefaultService.del(key);
        redisDefaultService.del(key + "_h");
        // Once del has run, get returns null for the key.
        assertNull(redisDefaultService.get(key));

        // setIfExistsWithExpire returns false when it wrote the key and true when the key already
        // existed. So false means the lock was taken, and the second call sees it held. Both calls
        // set a 30 second expiry.
        assertFalse(redisDefaultService.setIfExistsWithExpire(key, new byte[0], 30), "the first caller gets the lock");
        assertTrue(redisDefaultService.setIfExistsWithExpire(key, new byte[0], 30), "a held lock is refused");
        redisDefaultService.del(key);
        // setWithExpire reports true once the value is written. exist then confirms the key is
        // present until del runs.
        assertTrue(redisDefaultService.setWithExpire(key, "x".getBytes(StandardCharsets.UTF_8), 30));
        assertTrue(redisDefaultService.exist(key));
        redisDefaultService.del(key);
    }

    @Test
    void theSyncPoolRestartsAndLinksCluesOfAStudentsMobileToTheStudent() throws Exception {
        // Restarts the sync pool before this test submits work to it.
        synchService.resStart();
        long orgId = id();
        String mobile = "1" + id();
        OrgStudent student = new OrgStudent();
        student.setOrgId(orgId);
        student.setUserId(id());
        student.setMobile(mobile);
        student.setWeixin("wx" + id());
        student.setDelStatus(0);
        orgStudentDao.save(student);
        TxConsultUser clue = new TxConsultUser();
        clue.setOrgId(orgId);
        clue.setMobile(mobile);
        consulterAPIService.saveConsultUser(clue);

        SyncStudentToConsultUser task = new SyncStudentToConsultUser();
        task.setOrgId(orgId);
        // Hands the saved student's id and mobile, with the task, to the sync service. The linking
        // finishes later, so the assertions below poll for it.
        synchService.syncConsultAndStudentDataProplem(student.getId(), mobile, CustomType.ORG_STUDENT, task);
        // Rereads the clue, bounded by the limit of 10, until it has a non-zero student id and the
        // task reports it has ended.
        TxConsultUser linked = Await.until(() -> consultUserDao.getById(clue.getId()),
                l -> l != null && l.getStudentId() != 0 && task.isEnd(), 10);
        assertEquals(student.getId(), linked.getStudentId());
        // Besides the student id, the student's weixin value is copied onto the clue.
        assertEquals(student.getWeixin(), linked.getWeixin());
        assertTrue(task.isEnd());
    }

    @Test
    void teacherDocumentsAreKeptInMongoPerMonthAndDeletedWithTheOrg() {
        long orgId = id();
        Teacher teacher = new Teacher();
        teacher.setUserId(id());
        teacher.setRealName("郑老师");
        teacher.setMobile("1" + id());
        teacher.setCreatedAt(new Date());
        teacherDao.save(teacher);
        OrgTeacher orgTeacher = new OrgTeacher();
        orgTeacher.setOrgId(orgId);
        orgTeacher.setUserId(teacher.getUserId());
        orgTeacher.setStatus(1);
        orgTeacher.setUseStatus(0);
        orgTeacherDao.save(orgTeacher);

        Date now = new Date();
        // The window covers the last 24 hours (86,400,000 ms). The map returned is keyed by
        // teacher user id.
        Map<Long, OrgTeacherDocument> docs = teacherDocumentService.createOrgTeacherDocuments(orgId,
            Arrays.asList(teacher.getUserId()), new Date(now.getTime() - 86_400_000L), now, true);
        OrgTeacherDocument doc = docs.get(teacher.getUserId());
        assertEquals("郑老师", doc.getName());
        // A second call with an empty window still leaves exactly one stored document for the org.
        // Repeated writes therefore replace the backup rather than adding to it.
        teacherDocumentService.createOrgTeacherDocuments(orgId, Arrays.asList(teacher.getUserId()), now, now, true);
        List<Map> stored = mongoDBOperator.searchObjs(OrgTeacherForSolrServiceImpl.mongoDbBackupCollection,
            ImmutableMap.of("orgId", orgId), Map.class);
        assertEquals(1, stored.size());
        assertEquals(doc.getId(), stored.get(0).get("id"));

        // a document that breaks a unique key is not taken as stored
        assertThrows(MongoException.class, () -> mongoDBOperator.insertDocuments("unique" + orgId,
            Arrays.asList(ImmutableMap.of("id", doc.getId()), ImmutableMap.of("id", doc.getId())), "id"));

        // Removes every backup for the org, so the search afterwards comes back empty.
        teacherDocumentService.delByOrgId(orgId);
        assertTrue(mongoDBOperator.searchObjs(OrgTeacherForSolrServiceImpl.mongoDbBackupCollection,
            ImmutableMap.of("orgId", orgId), Map.class).isEmpty());
    }
}
