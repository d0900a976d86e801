/*
 * Writes teacher documents directly through MongoDBOperator into the DAO's collection, keyed on
 * the "id" field, and reads them through OrgTeacherDocumentMongoDbDao. The first test checks what
 * listByQuery filters on: org, the current data month, use status and a text match on mobile or
 * name. It also checks sort field and direction, and paging that reports the count back on the
 * PageDto. The second test looks teachers up by id list, replaces one document and deletes all of
 * an org's documents.
 */
package com.ixtavan.tianxiao.dal.activity.dao.article.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.dal.activity.dao.article.OrgTeacherDocumentMongoDbDao;
import com.ixtavan.tianxiao.dal.activity.mongo.MongoDBOperator;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.date.DateUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Teacher documents written through MongoDBOperator as 053 OrgTeacherForSolrServiceImpl does (unique key "id"),
 * read through the DAO; against the MongoDB stand-in of stubs/.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class OrgTeacherDocumentMongoDbDaoImplTest {

    /**
     * Uses the DAO's own collection name so the documents written directly land where the DAO
     * reads.
     */
    private static final String COLLECTION = OrgTeacherDocumentMongoDbDao.COLLECTION;

    @Autowired
    private OrgTeacherDocumentMongoDbDao orgTeacherDocumentMongoDbDao;
    @Autowired
    private MongoDBOperator mongoDBOperator;

    @Test
    void currentMonthDocumentsAreFilteredSearchedSortedAndPaged() {
        int orgId = ThreadLocalRandom.current().nextInt(1_000_000, 2_000_000);
        // Only documents whose dataMonth is the current year-month are listed, and the document
        // dated 201901 checks that.
        String month = DateUtil.getCurrentYM();
        // The trailing "id" names the field used as the unique key for the insert.
        mongoDBOperator.insertDocuments(COLLECTION, Arrays.asList(
                doc(orgId, 1, "张三", "13800000001", 0, month, 5),
                doc(orgId, 2, "李四", "13800000002", 1, month, 9),
                doc(orgId, 3, "王五", "13800000003", 2, month, 7),
                doc(orgId, 4, "赵六", "13800000004", 0, "201901", 8),
                doc(orgId + 1, 5, "孙七", "13800000005", 0, month, 6)), "id");

        // no use status: 0 and 1; countType 3 sorts by scoreNum, orderType 2 descending
        assertEquals(Arrays.asList("李四", "张三"), names(orgTeacherDocumentMongoDbDao.listByQuery(orgId, null, 3, 2, null, null)));
        // Status 0 with ascending order keeps only 张三, since 赵六 is from another month and 孙七 from
        // another org.
        assertEquals(Arrays.asList("张三"), names(orgTeacherDocumentMongoDbDao.listByQuery(orgId, 0, 3, 1, null, null)));
        // Status 2 is returned when asked for explicitly, although the call without a status
        // leaves it out. The single result makes the sort choice irrelevant here.
        assertEquals(Arrays.asList("王五"), names(orgTeacherDocumentMongoDbDao.listByQuery(orgId, 2, 0, 1, null, null)));
        // The search text 0002 matches only 李四's mobile, 13800000002.
        assertEquals(Arrays.asList("李四"), names(orgTeacherDocumentMongoDbDao.listByQuery(orgId, null, 3, 1, "0002", null)));
        // One character of a name is enough to match: 张 finds 张三.
        assertEquals(Arrays.asList("张三"), names(orgTeacherDocumentMongoDbDao.listByQuery(orgId, null, 3, 1, "张", null)));

        PageDto second = new PageDto();
        second.setPageNum(2);
        second.setPageSize(1);
        // Ascending scoreNum puts 张三 (5) before 李四 (9), so page 2 of size 1 is 李四. The count is
        // the two matching documents, not the page size.
        assertEquals(Arrays.asList("李四"), names(orgTeacherDocumentMongoDbDao.listByQuery(orgId, null, 3, 1, null, second)));
        assertEquals(2, second.getCount());
    }

    @Test
    void teachersAreFoundByTeacherOrUserIdThenReplacedAndDeletedByOrg() {
        int orgId = ThreadLocalRandom.current().nextInt(2_000_000, 3_000_000);
        String month = DateUtil.getCurrentYM();
        mongoDBOperator.insertDocuments(COLLECTION, Arrays.asList(
                doc(orgId, 1, "张三", "13800000001", 0, month, 5),
                doc(orgId, 2, "李四", "13800000002", 1, month, 9)), "id");

        // The two-argument call finds 101, which is doc 1's orgTeacherId (100 + 1).
        assertEquals(Arrays.asList("张三"), names(orgTeacherDocumentMongoDbDao.queryOrgTeachersWithIds(orgId, Arrays.asList(101L))));
        // With false, the ids match teacher user ids: 9002 is doc 2 (9000 + 2), and 101 matches no
        // user id.
        assertEquals(Arrays.asList("李四"),
                names(orgTeacherDocumentMongoDbDao.queryOrgTeachersWithIds(orgId, Arrays.asList(9002L, 101L), false)));

        Map<String, Object> renamed = doc(orgId, 1, "张三丰", "13800000001", 0, month, 5);
        // Updating with a filter on the same id replaces the stored document, so the listing shows
        // the new name in the old position.
        mongoDBOperator.updateDocument(renamed, COLLECTION, Collections.<String, Object>singletonMap("id", renamed.get("id")));
        assertEquals(Arrays.asList("张三丰", "李四"), names(orgTeacherDocumentMongoDbDao.listByQuery(orgId, null, 3, 1, null, null)));

        // The documents store orgId as an int but the filter passes a long, and the empty listing
        // afterwards shows that the delete still matched them.
        mongoDBOperator.delDocument(COLLECTION, Collections.<String, Object>singletonMap("orgId", (long) orgId));
        assertTrue(orgTeacherDocumentMongoDbDao.listByQuery(orgId, null, 0, 1, null, null).isEmpty());
    }

    /**
     * The id combines org, index and month, so it is unique for each test document. orgTeacherId
     * is 100 + n and teacherUserId is 9000 + n, which the id lookups rely on.
     */
    private static Map<String, Object> doc(int orgId, int n, String name, String mobile, int useStatus, String month,
            int scoreNum) {
        Map<String, Object> doc = new LinkedHashMap<>();
        doc.put("id", "t_" + orgId + "_" + n + "_" + month);
        doc.put("orgId", orgId);
        doc.put("orgTeacherId", 100L + n);
        doc.put("teacherUserId", 9000L + n);
        doc.put("name", name);
        doc.put("mobile", mobile);
        doc.put("useStatus", useStatus);
        doc.put("dataMonth", month);
        doc.put("scoreNum", scoreNum);
        doc.put("createTime", System.currentTimeMillis());
        return doc;
    }

    private static List<Object> names(List<Map<String, Object>> docs) {
        return docs.stream().map(d -> d.get("name")).collect(Collectors.toList());
    }
}
