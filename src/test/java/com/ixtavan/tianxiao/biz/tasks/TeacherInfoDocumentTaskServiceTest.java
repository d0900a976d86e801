/*
 * Runs the teacher-document task through the parallel task pool, then reads the result from
 * MongoDB. The helper teacher saves an org-teacher link and a teacher profile through the DAOs; it
 * is public and static, so other tests can seed teachers the same way. The test seeds two orgs
 * with random ids, submits one task for both, fetches its result by task name and then checks the
 * documents stored for each org by teacher name.
 */
package com.ixtavan.tianxiao.biz.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixtavan.tianxiao.biz.tasks.queryParam.CreateTeacherRequest;
import com.ixtavan.tianxiao.dal.activity.mongo.MongoDBOperator;
import com.ixtavan.tianxiao.dal.org.dao.OrgTeacherDao;
import com.ixtavan.tianxiao.dal.org.po.OrgTeacher;
import com.ixtavan.tianxiao.dal.user.dao.TeacherDao;
import com.ixtavan.tianxiao.dal.user.po.Teacher;
import com.ixtavan.tianxiao.task.local.common.TaskPair;
import com.ixtavan.tianxiao.task.local.policy.DefautExecutePolicy;
import com.ixtavan.tianxiao.task.local.task.ParallelExePool;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.bson.BasicBSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The task "createTeacherInfoDocumentTask" (031), run through the task engine: it writes the month's document
 * of every teacher of the requested orgs into MongoDB (orgTeacherDocuments).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public class TeacherInfoDocumentTaskServiceTest {

    @Autowired
    private ParallelExePool simpleParallelExePool;
    @Autowired
    private OrgTeacherDao orgTeacherDao;
    @Autowired
    private TeacherDao teacherDao;
    @Autowired
    private MongoDBOperator mongoDBOperator;

    /**
     * 10-digit values from 1,000,000,000 up to but not including 9,000,000,000, used for both org
     * and user ids.
     */
    private static long random() {
        return ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
    }

    /** A signed teacher of the org with its profile. */
    public static void teacher(OrgTeacherDao orgTeacherDao, TeacherDao teacherDao, long orgId, long userId, String name,
                               int useStatus) {
        OrgTeacher orgTeacher = new OrgTeacher();
        orgTeacher.setOrgId(orgId);
        orgTeacher.setUserId(userId);
        // Status 1 marks a signed teacher; useStatus is left to the caller.
        orgTeacher.setStatus(1);
        orgTeacher.setUseStatus(useStatus);
        orgTeacher.setCreateTime(new Date());
        orgTeacherDao.save(orgTeacher);
        Teacher teacher = new Teacher();
        teacher.setUserId(userId);
        teacher.setOrgId(orgId);
        teacher.setRealName(name);
        // "138" plus the user id's last eight digits; user 1234567890 gets 13834567890.
        teacher.setMobile("138" + userId % 100_000_000L);
        teacher.setCreatedAt(new Date());
        teacherDao.save(teacher);
    }

    @SuppressWarnings("rawtypes")
    private List<String> documentNames(long orgId) {
        // All documents stored for the org; only their "name" field is kept.
        List<Map> docs = mongoDBOperator.searchObjs("orgTeacherDocuments", new BasicBSONObject("orgId", orgId), Map.class);
        // Sorted so the check does not depend on the order Mongo returns; by code point 张 (U+5F20)
        // comes before 李 (U+674E).
        return docs.stream().map(d -> (String) d.get("name")).sorted().collect(Collectors.toList());
    }

    @Test
    void theTaskWritesTheMonthDocumentOfEachTeacherOfEachOrg() {
        long orgA = random();
        long orgB = random();
        teacher(orgTeacherDao, teacherDao, orgA, random(), "张三", 0);
        // This teacher has useStatus 1 and still gets a document, so that status does not exclude
        // a teacher.
        teacher(orgTeacherDao, teacherDao, orgA, random(), "李四", 1);
        teacher(orgTeacherDao, teacherDao, orgB, random(), "王五", 0);

        // Both orgs go into a single request, and the result is fetched under the same task name
        // before the documents are read.
        simpleParallelExePool.submit(DefautExecutePolicy.instance(),
                new TaskPair("createTeacherInfoDocumentTask", CreateTeacherRequest.crerate(Arrays.asList(orgA, orgB))))
                .getResult("createTeacherInfoDocumentTask");

        assertEquals(Arrays.asList("张三", "李四"), documentNames(orgA));
        assertEquals(Collections.singletonList("王五"), documentNames(orgB));
    }
}
