/*
 * Copies students from the database into a fresh Elasticsearch index and reads one back. The test
 * saves a student, creates an index named after a random organisation id, imports all students
 * under the "student" type, waits for the document to become readable, checks two fields and
 * finally deletes the index and confirms it is gone.
 */
package com.ixtavan.tianxiao.dal.es.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.ixtavan.tianxiao.Await;
import com.ixtavan.tianxiao.dal.es.dao.EsStudentsDao;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;

import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class EsStudentDaoImplTest {

    @Autowired
    private EsStudentsDao esStudentsDao;
    @Autowired
    private OrgStudentDao orgStudentDao;

    @Test
    void allStudentsCopiedIntoANewIndex() throws Exception {
        long orgId = ThreadLocalRandom.current().nextLong(1_000_000, 9_000_000);
        OrgStudent student = new OrgStudent();
        student.setOrgId(orgId);
        student.setUserId(orgId * 10);
        student.setName("Esther");
        student.setDelStatus(DeleteStatus.NORMAL.getValue());
        student.setCreateTime(new Date());
        orgStudentDao.save(student);
        // The random organisation id makes the index name unique per run.
        String index = "test_students_" + orgId;

        esStudentsDao.createIndex(index, 1, 0);
        // The import copies every organisation's students, not only the one saved here.
        esStudentsDao.importAllOrgStudentFromDbToEs(index, "student");
        // Elasticsearch makes new documents searchable only after a refresh, so the lookup is
        // retried until it returns a source map.
        Map<String, Object> source = Await.until(() -> esStudentsDao.getStudentByIndexTypeId(index, "student",
                student.getId().toString()), Objects::nonNull, 15);
        assertEquals("Esther", source.get("name"));
        // JSON numbers may come back as Integer or Long, so the value is read through Number.
        assertEquals(orgId, ((Number) source.get("orgId")).longValue());

        esStudentsDao.deleteIndex(index);
        // Asks the cluster directly whether the index still exists after deletion.
        assertFalse(esStudentsDao.getClient().admin().indices().prepareExists(index).get().isExists());
    }
}
