/*
 * Checks that inserts, updates and deletes on the student, lesson, tag and clue tables reach Solr
 * once the binlog processors have run. Each test writes rows with JdbcTemplate under a random org
 * id, so runs do not see each other's rows. It then reads the crm_student collection through
 * field, or counts clues through ConsultUserQuery. Because the documents change asynchronously,
 * every first read goes through Await. Document ids are a prefix plus a row id, or, for student
 * lessons, the org id and the student id.
 */
package com.ixtavan.tianxiao.sal.student.processor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixtavan.tianxiao.Await;
import com.ixtavan.tianxiao.Rows;
import com.ixtavan.tianxiao.dal.solr.dto.ConsulterListQueryParam;
import com.ixtavan.tianxiao.dal.solr.query.ConsultUserQuery;
import com.ixtavan.tianxiao.dal.solr.query.CrmStudentQuery;

import java.util.Collections;
import java.util.concurrent.ThreadLocalRandom;

import org.apache.solr.common.SolrDocumentList;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Row changes of the database reach the crm_student collection through the processors the program feeds
 * from the binlog.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class CrmStudentProcessorTest {

    /**
     * The collection that every lookup in field queries.
     */
    private static final String COLLECTION = "crm_student";

    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private CrmStudentQuery crmStudentQuery;
    @Autowired
    private ConsultUserQuery consultUserQuery;

    /**
     * Returns the named field of the first document with this id as text, or "-" when no document
     * matches, so a deleted document can be awaited as the value "-"; a field the document lacks
     * comes back as "null" from String.valueOf.
     */
    private String field(String id, String name) {
        SolrDocumentList docs = crmStudentQuery.getDocumentList(COLLECTION, "id:" + id);
        return docs.isEmpty() ? "-" : String.valueOf(docs.get(0).getFieldValue(name));
    }

    @Test
    void studentRowsFollowTheTable() throws Exception {
        // The org id falls between 100,000,000 and 2,000,000,000, and orgId + 1 serves as the user
        // id, so rows of different runs do not meet.
        long orgId = ThreadLocalRandom.current().nextLong(100_000_000, 2_000_000_000);
        // The id Rows.insert returns names the document: id 42 gives s_42.
        long id = Rows.insert(jdbc, "insert into yunying.org_students (org_id, user_id, student_name, mobile, pinyin, del_status) values (?, ?, ?, ?, ?, 0)",
                orgId, orgId + 1, "王芳", "13911112222", "WangFang");
        String doc = "s_" + id;
        // Only the name is awaited; pinyin and org_id are then read once, so they must arrive in
        // the same document as the name.
        assertEquals("王芳", Await.equal(() -> field(doc, "name"), "王芳", 20));
        // The row's pinyin "WangFang" is expected back lower-cased.
        assertEquals("wangfang", field(doc, "pinyin"));
        assertEquals(String.valueOf(orgId), field(doc, "org_id"));

        // One update both renames the student and sets del_status to 1; the document stays and
        // only carries the flag, while the row delete below removes it.
        jdbc.update("update yunying.org_students set student_name = ?, del_status = 1 where id = ?", "王小芳", id);
        assertEquals("王小芳", Await.equal(() -> field(doc, "name"), "王小芳", 20));
        assertEquals("1", field(doc, "del_status"));

        jdbc.update("delete from yunying.org_students where id = ?", id);
        assertEquals("-", Await.equal(() -> field(doc, "name"), "-", 20));
    }

    @Test
    void theStudentsLessonDocumentStaysWhileALessonIsLeft() throws Exception {
        long orgId = ThreadLocalRandom.current().nextLong(100_000_000, 2_000_000_000);
        long[] rows = new long[2];
        // Two lessons of one course for the same student, each with its own student-lesson row, so
        // there are two ch_ documents but a single sl_ pair document.
        for (int i = 0; i < 2; i++) {
            long lesson = Rows.insert(jdbc, "insert into tts.org_class_lesson (org_id, course_id, start_time, end_time) values (?, ?, now(), now())",
                    orgId, orgId + 2);
            rows[i] = Rows.insert(jdbc, "insert into tts.org_student_lesson (org_id, course_id, lesson_id, student_id) values (?, ?, ?, ?)",
                    orgId, orgId + 2, lesson, orgId + 1);
        }
        // Org 123456789 with student 123456790 gives sl_123456789_123456790.
        String pair = "sl_" + orgId + "_" + (orgId + 1);
        assertEquals(String.valueOf(orgId + 2), Await.equal(() -> field("ch_" + rows[1], "course_id"), String.valueOf(orgId + 2), 20));

        jdbc.update("delete from tts.org_student_lesson where id = ?", rows[0]);
        assertEquals("-", Await.equal(() -> field("ch_" + rows[0], "course_id"), "-", 20));
        // The pair document is still there because rows[1] still links the student to a lesson.
        assertEquals(String.valueOf(orgId), field(pair, "org_id"));
        jdbc.update("delete from tts.org_student_lesson where id = ?", rows[1]);
        // Deleting the last student-lesson row of the pair removes the pair document.
        assertEquals("-", Await.equal(() -> field(pair, "org_id"), "-", 20));
    }

    @Test
    void tagRowsAndRowsWithoutTheirRequiredColumns() throws Exception {
        long orgId = ThreadLocalRandom.current().nextLong(100_000_000, 2_000_000_000);
        // a tag row without its create time is skipped, the next row of the table still arrives
        long skipped = Rows.insert(jdbc, "insert into yunying.tx_student_tag (org_id, user_id, content, create_time) values (?, ?, ?, null)",
                orgId, orgId + 1, "跳过");
        long tag = Rows.insert(jdbc, "insert into yunying.tx_student_tag (org_id, user_id, content) values (?, ?, ?)",
                orgId, orgId + 1, "舞蹈");
        assertEquals("舞蹈", Await.equal(() -> field("t_" + tag, "content"), "舞蹈", 20));
        // Read only after the later tag is indexed, so the skipped row has had its turn and must
        // still be missing.
        assertEquals("-", field("t_" + skipped, "content"));
    }

    @Test
    void clueRowsFollowTheTablePastSchemaChanges() throws Exception {
        // DDL as the schema runs at every start: MariaDB's query events carry status variables the feed must read past
        jdbc.execute("ALTER TABLE yunying.tx_consult_custom_source AUTO_INCREMENT = 1000");
        // A fresh org keeps the counts below limited to the single consulter inserted here.
        long orgId = ThreadLocalRandom.current().nextLong(100_000_000, 2_000_000_000);
        long id = Rows.insert(jdbc, "insert into yunying.tx_consult_user (org_id, name, mobile, cascade_id, is_consulter, consult_status) "
                + "values (?, ?, ?, 0, 1, 1)", orgId, "李雷", "13922223333");
        ConsulterListQueryParam param = new ConsulterListQueryParam();
        param.setOrgId(orgId);
        param.setConsulterType(1);
        param.setConsultStatus(1);
        // The count is awaited because the new clue reaches Solr asynchronously; exactly one
        // consulter of this org has status 1.
        assertEquals(1, Await.equal(() -> consultUserQuery.countConsulter(Collections.singletonList(0), param), 1, 20));

        jdbc.update("update yunying.tx_consult_user set consult_status = 3 where id = ?", id);
        // The same param object now filters on status 3, so a count of 1 proves the status change
        // was indexed.
        param.setConsultStatus(3);
        assertEquals(1, Await.equal(() -> consultUserQuery.countConsulter(Collections.singletonList(0), param), 1, 20));

        jdbc.update("delete from yunying.tx_consult_user where id = ?", id);
        // After the delete, the status-3 count for this org falls to 0.
        assertEquals(0, Await.equal(() -> consultUserQuery.countConsulter(Collections.singletonList(0), param), 0, 20));
    }
}
