/*
 * Checks that consult clues saved in the database reach Elasticsearch through the import service
 * and come back through the query service with its order, paging and filters. Each test uses a
 * random org id, so its clues are the only ones for that org. Indexing shows up later, so the
 * first query after an import or a save goes through await until the expected answer appears. The
 * queries after it use the now-visible data directly.
 */
package com.ixtavan.tianxiao.sal.elastic.service.impl;

import static com.ixtavan.tianxiao.sal.elastic.service.impl.LessonCommentStatisticEsTest.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixtavan.tianxiao.dal.roster.dao.TxConsultUserDao;
import com.ixtavan.tianxiao.dal.roster.po.TxConsultUser;
import com.ixtavan.tianxiao.dal.solr.dto.ConsulterListDto;
import com.ixtavan.tianxiao.dal.solr.dto.ConsulterListQueryParam;
import com.ixtavan.tianxiao.sal.elastic.service.ConsultUserDataImportService;
import com.ixtavan.tianxiao.sal.elastic.service.TxConsultUserQueryService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ConsultUserEsTest {

    @Autowired
    private ConsultUserDataImportService importService;
    @Autowired
    private TxConsultUserQueryService queryService;
    @Autowired
    private TxConsultUserDao consultUserDao;

    /**
     * Saves an active consult clue whose lastRemindTime is remindDaysAgo days back, and returns
     * its row id. The default order puts the smallest value first.
     */
    private Long clue(long orgId, String name, long cascadeId, long remindDaysAgo) {
        TxConsultUser user = new TxConsultUser();
        user.setOrgId(orgId);
        user.setName(name);
        user.setMobile("1370000" + ThreadLocalRandom.current().nextInt(1000, 9999));
        user.setStudentId(0L);
        user.setCascadeId(cascadeId);
        user.setIsConsulter(1);
        user.setIsInvalid(0);
        user.setConsultStatus(1);
        user.setDelStatus(0);
        user.setLastRemindTime(new Date(System.currentTimeMillis() - remindDaysAgo * 86_400_000L));
        user.setCreateTime(new Date());
        user.setUpdateTime(new Date());
        consultUserDao.save(user);
        return user.getId();
    }

    /**
     * Returns the ids in the order the query returns them. The PageDto passed in gets its total
     * count filled in.
     */
    private List<Long> ids(ConsulterListQueryParam param, PageDto page) {
        return queryService.searchConsultFromEs(param, page).stream().map(ConsulterListDto::getId)
                .collect(Collectors.toList());
    }

    private static ConsulterListQueryParam param(long orgId) {
        ConsulterListQueryParam param = new ConsulterListQueryParam();
        param.setOrgId(orgId);
        param.setConsulterType(1);
        return param;
    }

    @Test
    void cluesImportedThenSearched() throws Exception {
        long orgId = ThreadLocalRandom.current().nextLong(1_000_000, 9_000_000);
        Long zhang = clue(orgId, "张三", 5, 3);
        Long li = clue(orgId, "李四", 6, 1);
        Long wang = clue(orgId, "王五", 5, 2);
        importService.importByOrgId(orgId);

        // newest reminder first, two to a page
        PageDto page = new PageDto();
        page.setPageSize(2);
        // Waits with a fresh PageDto until all three clues show, so the default page size must
        // hold at least three.
        assertEquals(3, (int) await(() -> ids(param(orgId), new PageDto()).size(), 3));
        // A page size of 2 returns li (1 day) and wang (2 days) but not zhang (3 days). The count
        // is still the total, 3.
        assertEquals(List.of(li, wang), ids(param(orgId), page));
        assertEquals(3, page.getCount());

        // by name's pinyin, within the cascade account 5, and by keyword
        ConsulterListQueryParam byPinyin = param(orgId);
        byPinyin.setPinyinSort(true);
        byPinyin.setCascadeIdSet(Set.of(5));
        // Cascade 5 keeps zhang and wang. By pinyin, wang sorts before zhang.
        assertEquals(List.of(wang, zhang), ids(byPinyin, new PageDto()));
        ConsulterListQueryParam keyword = param(orgId);
        keyword.setKeyword("李");
        assertEquals(List.of(li), ids(keyword, new PageDto()));

        // one clue saved anew after a change
        TxConsultUser changed = consultUserDao.getById(zhang);
        changed.setConsultStatus(3);
        consultUserDao.update(changed, "consultStatus");
        importService.saveConsultToEs(zhang);
        ConsulterListQueryParam byStatus = param(orgId);
        byStatus.setConsultStatus(3);
        assertEquals(List.of(zhang), await(() -> ids(byStatus, new PageDto()), List.of(zhang)));
    }

    @Test
    void aMinimumOfRemainingDaysAloneFilters() throws Exception {
        long orgId = ThreadLocalRandom.current().nextLong(1_000_000, 9_000_000);
        TxConsultUser held = consultUserDao.getById(clue(orgId, "赵六", 5, 1));
        // Gives one clue a hold ending five days ahead, writing only finallyHoldTime. The other
        // clue has no hold time.
        held.setFinallyHoldTime(new Date(System.currentTimeMillis() + 5 * 86_400_000L));
        consultUserDao.update(held, "finallyHoldTime");
        clue(orgId, "钱七", 5, 1);
        importService.importByOrgId(orgId);
        assertEquals(2, (int) await(() -> ids(param(orgId), new PageDto()).size(), 2));

        ConsulterListQueryParam byRemaining = param(orgId);
        // A minimum of 2 remaining days keeps only the held clue, even with no other filter set.
        byRemaining.setMinRemainingDay("2");
        assertEquals(List.of(held.getId()), ids(byRemaining, new PageDto()));
    }
}
