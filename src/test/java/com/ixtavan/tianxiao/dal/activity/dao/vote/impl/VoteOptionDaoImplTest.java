/*
 * Inserts three options for a random vote id in one batch and calls deleteVoteOptions with the ids
 * of a and c. It then expects a and c to remain, in insertion order. The id list therefore names
 * the options to keep, and the vote's other options are removed.
 */
package com.ixtavan.tianxiao.dal.activity.dao.vote.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixtavan.tianxiao.dal.activity.dao.vote.VoteOptionDao;
import com.ixtavan.tianxiao.dal.activity.po.vote.VoteOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class VoteOptionDaoImplTest {

    @Autowired
    private VoteOptionDao voteOptionDao;

    @Test
    void optionsNotKeptAreRemoved() {
        long voteId = ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
        List<VoteOption> options = new ArrayList<>();
        for (String name : new String[] {"a", "b", "c"}) {
            VoteOption option = new VoteOption();
            option.setActivityId(voteId);
            option.setName(name);
            option.setStatus(1);
            options.add(option);
        }
        // The batch insert writes the generated ids back onto the option objects, and the delete
        // call reads them from there.
        voteOptionDao.batchInsertVoteOptions(options);

        // b is the only option not listed, so it is the one removed.
        voteOptionDao.deleteVoteOptions(voteId, Arrays.asList(options.get(0).getId(), options.get(2).getId()));

        List<VoteOption> left = voteOptionDao.selectVoteOptionsByVoteId(voteId);
        assertEquals(2, left.size());
        assertEquals("a", left.get(0).getName());
        assertEquals("c", left.get(1).getName());
    }
}
