package com.ixtavan.tianxiao.dal.roster.dao;

import com.ixtavan.tianxiao.dal.roster.po.TxConsulterOperationLog;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.List;

public interface TxConsulterOperationLogDao extends CommonDao<TxConsulterOperationLog> {
    /**
     * Only the consult user id and operation types are passed; no orgId is taken.
     */
    List<TxConsulterOperationLog> listByConsultUserId(Long consultUserId, Collection<Integer> operations);
}
