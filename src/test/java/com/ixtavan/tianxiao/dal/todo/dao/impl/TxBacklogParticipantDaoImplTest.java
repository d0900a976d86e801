/*
 * Integration tests for to-do participants and their operation log. The first test walks one
 * account's participations through finish, a per-account delete and a whole-backlog delete,
 * checking the lists after each step. The second checks that log entries built from a finish flag
 * come back in save order.
 */
package com.ixtavan.tianxiao.dal.todo.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ixtavan.tianxiao.dal.todo.constant.BacklogOperation;
import com.ixtavan.tianxiao.dal.todo.dao.TxBacklogOperationLogDao;
import com.ixtavan.tianxiao.dal.todo.dao.TxBacklogParticipantDao;
import com.ixtavan.tianxiao.dal.todo.po.TxBacklogOperationLog;
import com.ixtavan.tianxiao.dal.todo.po.TxbacklogParticipant;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Participants of to-do items and the log of their operations.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class TxBacklogParticipantDaoImplTest {

    @Autowired
    private TxBacklogParticipantDao participantDao;
    @Autowired
    private TxBacklogOperationLogDao operationLogDao;

    private static long randomId() {
        return ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
    }

    @Test
    void participationsAreFinishedAndDeletedPerAccount() {
        long orgId = randomId();
        long backlogA = randomId();
        long backlogB = randomId();
        participantDao.saveAll(Arrays.asList(new TxbacklogParticipant(backlogA, orgId, 1L),
                new TxbacklogParticipant(backlogA, orgId, 2L), new TxbacklogParticipant(backlogB, orgId, 1L)));

        List<TxbacklogParticipant> mine = participantDao.listBy(orgId, 1L);
        assertEquals(2, mine.size());
        // The assertions that follow expect the first listed row to be account 1's row on
        // backlogA, the first one saved.
        participantDao.batchChangeFinish(Arrays.asList(mine.get(0).getId()), true);
        assertEquals(1, participantDao.listByBackLogId(backlogA, true).size());
        // Of account 1's rows on A and B, only the one on B is still unfinished.
        assertEquals(1, participantDao.listBy(orgId, 1L, Arrays.asList(backlogA, backlogB), false).size());
        assertEquals(Integer.valueOf(1), participantDao.keyBacklogIdValueParticipant(orgId, 1L).get(backlogA).getFinish());

        // Deleting by org, account and backlog removes only account 1's row on A, so account 2
        // (cascade id 2) remains.
        participantDao.delBy(orgId, 1L, backlogA);
        assertNull(participantDao.getBy(orgId, 1L, backlogA));
        assertEquals(Arrays.asList(2L), participantDao.listByBackLogId(backlogA).stream()
                .map(TxbacklogParticipant::getCascadeId).collect(Collectors.toList()));
        // Deleting by backlog id removes what is left for A.
        participantDao.delByBackLogId(backlogA);
        assertEquals(0, participantDao.listByBackLogId(backlogA).size());
    }

    @Test
    void finishOperationsAreLoggedInOrder() {
        long orgId = randomId();
        long backlogId = randomId();
        // Flag 1 is expected to log UPDATE_TO_FINISH and flag 0 UPDATE_TO_UNFINISH, listed oldest
        // first.
        operationLogDao.save(TxBacklogOperationLog.buildByFinish(backlogId, orgId, 3L, 1));
        operationLogDao.save(TxBacklogOperationLog.buildByFinish(backlogId, orgId, 3L, 0));
        assertEquals(Arrays.asList(BacklogOperation.UPDATE_TO_FINISH.getValue(), BacklogOperation.UPDATE_TO_UNFINISH.getValue()),
                operationLogDao.listByBackLogId(backlogId).stream().map(TxBacklogOperationLog::getOperation)
                        .collect(Collectors.toList()));
    }
}
