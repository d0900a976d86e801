/*
 * Declares saving a list of blackboard entries for a lesson and org and reading them back; getPics
 * declares a checked Exception.
 */
package com.ixtavan.tianxiao.sal.vzhibo.service;

import com.ixtavan.tianxiao.sal.vzhibo.vo.TxVZhiBoBlackboardDto;

import java.util.List;

public interface TxVZhiBoBlackboardService {

    void saveBlackboard(List<TxVZhiBoBlackboardDto> blackboard, Integer lessonId, Integer orgId);

    List<TxVZhiBoBlackboardDto> getPics(Integer lessonId, Integer orgId) throws Exception;
}
