/*
 * Tests ConsultUserQuery on consulter clues held in a search index. Rows are inserted, updated and
 * deleted as maps of column name to string. Four clues in one random org are counted and listed by
 * cascade account, sort, page, keyword, validity and status. Each change is waited for through
 * Await.equal before the next assertion.
 */
package com.ixtavan.tianxiao.dal.solr.query.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixtavan.tianxiao.Await;
import com.ixtavan.tianxiao.dal.solr.dto.ConsulterListDto;
import com.ixtavan.tianxiao.dal.solr.dto.ConsulterListQueryParam;
import com.ixtavan.tianxiao.dal.solr.query.ConsultUserQuery;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ConsultUserQueryImplTest {

    @Autowired
    private ConsultUserQuery consultUserQuery;

    /**
     * Builds one clue row with string values. The cascade id and the invalid flag are what the
     * queries below filter on.
     */
    private static Map<String, String> row(long id, long orgId, String name, int cascadeId, int invalid, String createTime) {
        Map<String, String> row = new HashMap<>();
        row.put("ID", String.valueOf(id));
        row.put("ORG_ID", String.valueOf(orgId));
        row.put("NAME", name);
        row.put("PINYIN", "p" + id);
        // The mobile is derived from the id, so each clue has its own number.
        row.put("MOBILE", "1380000" + id % 10000);
        row.put("STUDENT_ID", "0");
        row.put("CASCADE_ID", String.valueOf(cascadeId));
        row.put("IS_CONSULTER", "1");
        row.put("IS_INVALID", String.valueOf(invalid));
        row.put("CONSULT_STATUS", "1");
        row.put("DEL_STATUS", "0");
        row.put("CREATE_TIME", createTime);
        row.put("NEXT_REMIND_TIME", "");
        return row;
    }

    /**
     * Every query starts from this org with consulter type 1. Each test changes only the fields it
     * is checking.
     */
    private static ConsulterListQueryParam param(long orgId) {
        ConsulterListQueryParam param = new ConsulterListQueryParam();
        param.setOrgId(orgId);
        param.setConsulterType(1);
        return param;
    }

    @Test
    void addUpdateQueryAndDeleteClues() throws Exception {
        long orgId = ThreadLocalRandom.current().nextLong(1_000_000, 9_000_000);
        long id = orgId * 10;
        // Clues 1 and 2 are valid and belong to cascades 5 and 6. Clue 3 is in cascade 7, and clue
        // 4 is invalid.
        consultUserQuery.insertNewRow(row(id + 1, orgId, "张三", 5, 0, "2020-01-02 10:00:00"));
        consultUserQuery.insertNewRow(row(id + 2, orgId, "李四", 6, 0, "2020-01-01 10:00:00"));
        consultUserQuery.insertNewRow(row(id + 3, orgId, "王五", 7, 0, "2020-01-03 10:00:00"));
        consultUserQuery.insertNewRow(row(id + 4, orgId, "赵六", 5, 1, "2020-01-04 10:00:00"));
        // Only the clues of these cascade ids count, so clue 3 (cascade 7) is never listed.
        List<Integer> cascades = Arrays.asList(5, 6);

        // the valid clues of the cascade accounts 5 and 6, oldest first, one to a page
        assertEquals(2, Await.equal(() -> consultUserQuery.countConsulter(cascades, param(orgId)), 2, 15));
        ConsulterListQueryParam byCreateTime = param(orgId);
        byCreateTime.setPropName("createTime");
        // Sort type 0 with createTime orders clue 2 (01-01) before clue 1 (01-02). Page 2 of size
        // 1 is therefore clue 1.
        byCreateTime.setSortType(0);
        PageDto page = new PageDto();
        page.setPageSize(1);
        page.setPageNum(2);
        List<ConsulterListDto> second = consultUserQuery.queryConsulter(cascades, byCreateTime, page);
        // The total of 2 is set on the page, even though only one row comes back.
        assertEquals(2, page.getCount());
        assertEquals(id + 1, second.get(0).getId());
        assertEquals("张三", second.get(0).getName());
        assertEquals(5, second.get(0).getCascadeId());

        // a keyword, and the invalid list (type 5) over all accounts
        ConsulterListQueryParam keyword = param(orgId);
        // Of the valid clues, only 李四 contains the keyword.
        keyword.setKeyword("李");
        assertEquals(id + 2, consultUserQuery.queryConsulter(cascades, keyword, new PageDto()).get(0).getId());
        ConsulterListQueryParam invalid = param(orgId);
        invalid.setConsulterType(5);
        invalid.setIsInvalid(1);
        // Clue 4 is the only invalid clue.
        assertEquals(1, consultUserQuery.countConsulter(cascades, invalid));

        // an update sets the given columns and keeps the others
        Map<String, String> status = new HashMap<>();
        // The map carries only ID and the column to change.
        status.put("ID", String.valueOf(id + 1));
        status.put("CONSULT_STATUS", "3");
        consultUserQuery.updateOldRow(status);
        ConsulterListQueryParam byStatus = param(orgId);
        byStatus.setConsultStatus(3);
        // Only clue 1 now has consult status 3.
        assertEquals(1, Await.equal(() -> consultUserQuery.countConsulter(cascades, byStatus), 1, 15));
        assertEquals("张三", consultUserQuery.queryConsulter(cascades, byStatus, new PageDto()).get(0).getName());

        // The same map is passed to the delete, which removes clue 1. Clue 2 stays as the only
        // valid clue in cascades 5 and 6.
        consultUserQuery.deleteOldRow(status);
        assertEquals(1, Await.equal(() -> consultUserQuery.countConsulter(cascades, param(orgId)), 1, 15));
    }
}
