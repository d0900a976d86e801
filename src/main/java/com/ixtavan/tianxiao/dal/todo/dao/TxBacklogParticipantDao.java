package com.ixtavan.tianxiao.dal.todo.dao;

import com.ixtavan.tianxiao.dal.todo.po.TxbacklogParticipant;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.List;
import java.util.Map;

/**
 * Participant rows link a user of an org to a backlog and carry their own finish flag.
 */
public interface TxBacklogParticipantDao extends CommonDao<TxbacklogParticipant> {

    List<TxbacklogParticipant> listByBackLogId(Long backLogId);
    
    /**
     * Same lookup as above, narrowed by the participant's finish flag.
     */
    List<TxbacklogParticipant> listByBackLogId(Long backLogId,Boolean finish);

    List<TxbacklogParticipant> listBy(Long orgId, Long userId,List<Long> backLogIds,Boolean finish);

    List<TxbacklogParticipant> listBy(Long orgId, Long userId);
    
    /**
     * Participants of the user in the org, keyed by backlog id.
     */
    Map<Long,TxbacklogParticipant> keyBacklogIdValueParticipant(Long orgId, Long userId);

    void delByBackLogId(Long backLogId);

    void physicallyDelByIds(List<Long> ids);
    
    void delBy(Long orgId,Long userId,Long backLogId);
    
    void delBy(Long orgId,Long userId,List<Long> backLogIds);

    TxbacklogParticipant getBy(Long orgId,Long userId,Long backLogId);
    
    /**
     * Sets the finish flag for the participants of all given backlogs in one call.
     */
    void batchChangeFinish(List<Long> backLogIds,Boolean finish);
}
