/*
 * Checks the consult-user (clue) DAO: paging an org's live clues, finding recently updated ones,
 * and the custom search with a match rule, a sort and a cascade filter. Each test saves clues
 * under a random org id, so page counts and result lists cover only its own rows.
 */
package com.ixtavan.tianxiao.dal.roster.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.dal.roster.dao.TxConsultUserDao;
import com.ixtavan.tianxiao.dal.roster.po.TxConsultUser;
import com.ixtavan.tianxiao.dto.query.AutoMatchQueryRequest;
import com.ixtavan.tianxiao.enums.QueryPolicy;
import com.ixtavan.tianxiao.enums.SortPolicy;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class TxConsultUserDaoImplTest {

    @Autowired
    private TxConsultUserDao dao;

    private static long randomId() {
        return ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
    }

    /**
     * Every clue is a consulter under cascade 5 with create and update times set to now; delStatus
     * 1 marks it deleted.
     */
    private TxConsultUser clue(long orgId, String name, int intension, int delStatus) {
        TxConsultUser user = new TxConsultUser();
        user.setOrgId(orgId);
        user.setName(name);
        user.setIntensionLevel(intension);
        user.setIsConsulter(1);
        user.setCascadeId(5L);
        user.setDelStatus(delStatus);
        user.setCreateTime(new Date());
        user.setUpdateTime(new Date());
        dao.save(user);
        return user;
    }

    private static List<String> names(List<TxConsultUser> users) {
        return users.stream().map(TxConsultUser::getName).collect(Collectors.toList());
    }

    @Test
    void pagesTheOrgsLiveCluesAndFindsRecentUpdates() {
        long orgId = randomId();
        clue(orgId, "a", 1, 0);
        clue(orgId, "b", 1, 0);
        TxConsultUser gone = clue(orgId, "c", 1, 1);
        // Page 2 of size 1 over the two live clues a and b is b. The count of 2 leaves out the
        // deleted c, and the DAO writes that count into the page object.
        PageDto page = new PageDto();
        page.setPageNum(2);
        page.setPageSize(1);
        assertEquals(Arrays.asList("b"), names(dao.getConsultUserByOrgIdAndPage(orgId, page)));
        assertEquals(2, page.getCount());

        // The since-date is one minute back, and the deleted clue still shows up because its
        // update time is now.
        List<TxConsultUser> updated = dao.getYesterdayUpdate(new Date(System.currentTimeMillis() - 60_000));
        assertTrue(updated.stream().anyMatch(u -> u.getId().equals(gone.getId())));
    }

    @Test
    void customSearchAppliesTheRequestedMatchAndOrder() {
        long orgId = randomId();
        clue(orgId, "anna", 1, 0);
        clue(orgId, "annie", 3, 0);
        clue(orgId, "bob", 2, 0);

        AutoMatchQueryRequest like = new AutoMatchQueryRequest();
        like.setPropName("name");
        like.setValue("ann");
        like.setQueryPolicy(QueryPolicy.LIKE);
        like.setOrderName("intensionLevel");
        like.setSortPolicy(SortPolicy.ASC);
        // The LIKE match on "ann" keeps anna and annie, and ascending intension (1, then 3) puts
        // anna first.
        assertEquals(Arrays.asList("anna", "annie"), names(dao.searchConsultByCustomParam(orgId, like, null, null, null, null, null)));

        AutoMatchQueryRequest ge = new AutoMatchQueryRequest();
        ge.setPropName("intensionLevel");
        ge.setValue("2");
        ge.setQueryPolicy(QueryPolicy.GE);
        // GE "2" keeps bob at 2 and annie at 3; no sort is set, and the expected order is the
        // reverse of their insertion order.
        assertEquals(Arrays.asList("bob", "annie"), names(dao.searchConsultByCustomParam(orgId, ge, null, null, null, null, null)));
    }

    @Test
    void cascadeMinusTwoSelectsThePublicPoolClues() {
        long orgId = randomId();
        clue(orgId, "owned", 1, 0);
        TxConsultUser pool = clue(orgId, "pool", 1, 0);
        // Only the cascadeId column is written, which moves this clue to cascade -1.
        pool.setCascadeId(-1L);
        dao.update(pool, "cascadeId");

        // A cascade argument of -2 returns just the clue at cascade -1, not the one at cascade 5.
        assertEquals(Arrays.asList("pool"), names(dao.searchConsultByCustomParam(orgId, null, -2, null, null, null, null)));
    }
}
