/*
 * Data access for backlog participants, where each row ties an org and cascade id to a backlog and
 * carries its own finish flag. Beyond CommonDao it lists participants by backlog or by org and
 * cascade, maps backlog id to participant, deletes by backlog, by ids or by org, cascade and
 * backlog, and fetches a single participant.
 */
package com.ixtavan.tianxiao.dal.todo.dao;

import com.ixtavan.tianxiao.dal.todo.po.TxbacklogParticipant;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.List;
import java.util.Map;

public interface TxBacklogParticipantDao extends CommonDao<TxbacklogParticipant> {

    List<TxbacklogParticipant> listByBackLogId(Long backLogId);
    
    List<TxbacklogParticipant> listByBackLogId(Long backLogId,Boolean finish);

    List<TxbacklogParticipant> listBy(Long orgId, Long cascadeId,List<Long> backlogIds,Boolean finish);

    List<TxbacklogParticipant> listBy(Long orgId, Long cascadeId);
    
    Map<Long,TxbacklogParticipant> keyBacklogIdValueParticipant(Long orgId, Long cascadeId);

    void delByBackLogId(Long backLogId);

    void physicallyDelByIds(List<Long> ids);
    
    void delBy(Long orgId,Long cascadeId,Long backlogId);
    
    void delBy(Long orgId,Long cascadeId,List<Long> backlogIds);

    TxbacklogParticipant getBy(Long orgId,Long cascadeId,Long backlogId);
    
    /**
     * Sets the finish flag for all given participants in one call.
     */
    void batchChangeFinish(List<Long> participantIds,Boolean finish);
}
